/*
 * Filters a contact list by a trimmed text query off the main thread and publishes SearchResult
 * values. afterTextChanged stores the new query and calls refreshFilter. refreshFilter publishes
 * directly for an empty query or an empty list, and otherwise requests a background load.
 * loadInBackground reads one snapshot of query and items, matches each display name, and builds
 * both a result list through ResultBuilder and a list of match positions ordered by ascending
 * score. onDispatched forwards the published items into the optional resultLoader and asks it to
 * reload.
 */
package app.contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.ContactInfo;
import app.dialer.GuardedLiveData;
import app.dialer.ResultBuilder;
import app.dialer.SectionIndexLoader;
import app.dialer.SearchResult;

import androidx.collection.IntList;
import androidx.collection.IntListKt;
import androidx.collection.MutableIntList;
import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import android.os.CancellationSignal;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.Arrays;

public final class ContactFilterLoader extends AsyncLoaderViewModel implements TextWatcher {
    /**
     * Volatile because afterTextChanged writes it on the main thread and loadInBackground reads it
     * on a worker thread.
     */
    public volatile String query = "";
    public volatile ObjectList items = ObjectListKt.emptyObjectList();
    /**
     * Optional downstream loader that receives the matched items in onDispatched. It is released
     * together with this loader in onCleared.
     */
    public SectionIndexLoader resultLoader;

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        AsyncLoaderViewModel loader = this.resultLoader;
        if (loader != null) {
            loader.onCleared();
        }
        // Once this is null, later onDispatched calls no longer forward results.
        this.resultLoader = null;
    }

    @Override
    public final void onDispatched(GuardedLiveData guardedLiveData) {
        SectionIndexLoader resultLoader = this.resultLoader;
        if (resultLoader != null) {
            SearchResult searchResult = (SearchResult) guardedLiveData.getValue();
            ObjectList results;
            // A missing result, or a result with a null items list, is forwarded as an empty list.
            if (searchResult == null || (results = searchResult.items) == null) {
                results = ObjectListKt.emptyObjectList();
            }
            // This compares list instances, not contents: the same list skips the reload, while a
            // new list with equal contents still triggers one.
            if (results != resultLoader.items) {
                resultLoader.items = results;
                resultLoader.requestLoad();
            }
        }
    }

    @Override
    public final Object loadInBackground(CancellationSignal cancellationSignal) {
        // Query and items are read once into locals, so a concurrent afterTextChanged cannot pair
        // an old query with new items within one run.
        String query = this.query;
        ObjectList itemList = this.items;
        SearchResult searchResult;
        // With an empty query, every item is returned unfiltered with null positions, the same
        // shape refreshFilter publishes directly.
        if (query.length() == 0) {
            searchResult = new SearchResult(itemList, "", null);
        } else {
            ResultBuilder resultBuilder = new ResultBuilder(itemList._size);
            int itemCount = itemList._size;
            // Distinct match scores, and for each score the match positions found with it.
            MutableIntList scores = new MutableIntList(4);
            // Parallel to scores: groups.get(i) holds the positions found for scores.get(i).
            MutableObjectList groups = new MutableObjectList(5);
            Object[] content = itemList.content;
            int size = itemList._size;
            int matches = 0;
            for (int n = 0; n < size; n++) {
                ContactInfo contactInfo = (ContactInfo) content[n];
                // A match counts only when the result is non-null and match[0] is at least 0.
                // match[0] is recorded as the position and match[2] as the score.
                int[] match = AccountUtils.matchName(contactInfo.displayName, query);
                if (match != null && match[0] > -1) {
                    resultBuilder.add(match[2], contactInfo);
                    int score = match[2];
                    int position = match[0];
                    int group = scores.indexOf(score);
                    if (group == -1) {
                        scores.add(score);
                        // The capacity itemCount - matches is at least the number of items still
                        // to be checked, including this one, so a new group never has to grow.
                        groups.add(new MutableIntList(itemCount - matches));
                        group = scores._size - 1;
                    }
                    ((MutableIntList) groups.get(group)).add(position);
                    matches++;
                }
            }
            // ResultBuilder received the same score per contact that is used for grouping the
            // positions.
            ObjectList sorted = resultBuilder.build();
            IntList positions;
            if (matches == 0) {
                positions = IntListKt.emptyIntList();
            } else {
                positions = new MutableIntList(matches);
                int scoreCount = scores._size;
                // Copying and then sorting puts the groups in ascending score order. Example:
                // matches scored 7, 2, 7 give distinct scores [7, 2], sorted to [2, 7], so the
                // score-2 position comes first, followed by both score-7 positions in list order.
                int[] sortedScores = new int[scoreCount];
                for (int n = 0; n < scoreCount; n++) {
                    sortedScores[n] = scores.get(n);
                }
                Arrays.sort(sortedScores);
                for (int n = 0; n < scoreCount; n++) {
                    // Scores are distinct, so indexOf maps each sorted score back to exactly one
                    // group.
                    IntList group = (IntList) groups.get(scores.indexOf(sortedScores[n]));
                    // Append the group's positions to the end of the result list.
                    int insertAt = positions._size;
                    if (insertAt < 0) {
                        String message = "Index " + insertAt + " must be in 0.." + positions._size;
                        throw new IndexOutOfBoundsException(message);
                    }
                    int groupSize = group._size;
                    if (groupSize != 0) {
                        int newSize = groupSize + insertAt;
                        int[] buffer = positions.content;
                        if (buffer.length < newSize) {
                            // Capacity grows to the larger of the needed size and 1.5 times the
                            // old buffer length.
                            positions.content = Arrays.copyOf(buffer, Math.max(newSize, buffer.length * 3 / 2));
                        }
                        int[] target = positions.content;
                        int currentSize = positions._size;
                        if (insertAt != currentSize) {
                            ArraysKt.copyInto(target, target, group._size + insertAt, insertAt, currentSize);
                        }
                        int[] source = group.content;
                        // The group's positions are copied to the end of the buffer before _size
                        // is raised to include them.
                        ArraysKt.copyInto(source, target, insertAt, 0, group._size);
                        positions._size += group._size;
                    }
                }
            }
            // The query is stored with the result so that consumers can tell which query produced
            // it.
            searchResult = new SearchResult(sorted, query, positions);
        }
        return searchResult;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        CharSequence trimmed = StringsKt.trim(editable);
        // Only a change in the trimmed text refilters. For example, going from "ann" to "ann "
        // leaves the query unchanged and returns here.
        if (this.query.contentEquals(trimmed)) {
            return;
        }
        this.query = trimmed.toString();
        this.refreshFilter();
    }

    /**
     * Both short paths call clearPending and publish synchronously through liveData. Only a
     * non-empty query over a non-empty list goes to loadInBackground.
     */
    public final void refreshFilter() {
        String query = this.query;
        if (query.length() == 0) {
            this.clearPending();
            this.liveData.setValue(new SearchResult(this.items, "", null));
            return;
        }
        if (this.items.isEmpty()) {
            this.clearPending();
            // A non-empty query over no items yields an empty list with empty, non-null positions,
            // unlike the null positions used for an empty query.
            this.liveData.setValue(new SearchResult(ObjectListKt.emptyObjectList(), query, IntListKt.emptyIntList()));
            return;
        }
        this.requestLoad();
    }
}
