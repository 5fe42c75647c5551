/*
 * Implements one androidx Observer whose behaviour is picked by the kind code, with target holding
 * the object each update is applied to. Each case casts value and target to the types that kind
 * expects, so a mismatched pair fails with ClassCastException. The cases push new data into the
 * UI: they diff list adapters, fade popups and windows, deliver call-log results, refresh a
 * contact detail screen, feed filter and search loaders, schedule the fast-scroll index, update
 * section grids and contact images, and put a DialogFragment's view into its dialog once a
 * lifecycle owner appears.
 */
package app.dialer;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.call.notify.ContactSearchLoader;
import app.calllog.AsyncLoader;
import app.calllog.CallLogAdapter;
import app.calllog.CallLogFragment;
import app.contacts.ui.ContactFilterLoader;
import app.contacts.ui.BasePickerFragment;
import app.contacts.ui.ContactPickerFragment;
import app.contacts.ui.SimpleContactAdapter;
import app.contacts.ui.ItemDiffCallback;
import app.contacts.ui.TopBarFragment;
import app.search.SearchFragment;
import app.search.SearchResult;
import app.selection.ui.ContactRecyclerView;
import app.selection.ui.GridAdapter;
import app.selection.ui.ScrollRunnable;
import app.selection.ui.SectionHeaderDecoration;
import app.ui.dialer.ClampedBitmapShader;
import app.ui.dialer.ProgressListener;
import common.IndexData;
import compat.AndroidCompat;
import contacts.ui.ContactDetailFragment;
import zendevex.zendevex.contactCard.ActivityContact;
import zendevex.zendevex.views.ContentLoadingProgressBar;
import zendevex.zendevex.views.RecyclerViewIndex;
import zendevex.zendevex.views.themed.ContactImageView;
import kotlin.jvm.internal.Intrinsics;

public final class ObserverAdapter implements Observer {
   /**
    * Picks the switch case in onChanged, from 0 to 11, with any other value taking the
    * DialogFragment case.
    */
   public final int kind;
   public final Object target;

   public ObserverAdapter(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onChanged(Object value) {
      switch (this.kind) {
         case 0: {
            // A null list counts as empty. Equal lists are skipped; an empty old list becomes one
            // range insert, an empty new list becomes one range remove, and DiffUtil runs only
            // when both sides have items.
            ObjectList list = (ObjectList) value;
            MultiTypeAdapter adapter = ((BlockedNumbersFragment) this.target).adapter;
            if (list == null) {
               list = ObjectListKt.emptyObjectList();
            }

            if (!Intrinsics.areEqual(adapter.items, list)) {
               if (adapter.items.isEmpty()) {
                  adapter.notifyItemRangeInserted(0, list._size);
               } else if (list.isEmpty()) {
                  int oldSize = adapter.items._size;
                  adapter.notifyItemRangeRemoved(0, oldSize);
               } else {
                  if (adapter.diffCallback == null) {
                     // The callback is created lazily and reused. Its lists are reset to empty
                     // after calculateDiff so it keeps no reference to either list between
                     // updates.
                     adapter.diffCallback = new ItemDiffCallback(0, false);
                  }

                  ItemDiffCallback callback = adapter.diffCallback;
                  callback.oldItems = adapter.items;
                  callback.newItems = list;
                  // Move detection is off here, unlike the section grid diff in kind 10.
                  DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback, false);
                  callback.newItems = callback.oldItems = ObjectListKt.emptyObjectList();
                  diff.dispatchUpdatesTo(adapter);
               }

               adapter.items = list;
            }

            return;
         }
         case 1: {
            // One progress value fades the popup's content view and drives its background, which
            // must implement ProgressListener. Nothing happens while the popup has no content
            // view.
            float progress = ((Number) value).floatValue();
            PopupWindow popup = (PopupMenuWindow) this.target;
            View contentView = popup.getContentView();
            if (contentView != null) {
               AccountUtils.applyFade(contentView, progress);
               ((ProgressListener) popup.getBackground()).setProgress(progress);
            }

            return;
         }
         case 2: {
            AsyncLoader result = (AsyncLoader) value;
            CallLogFragment fragment = (CallLogFragment) this.target;
            // A pending progress bar is hidden at once, with any scheduled hide cancelled, and
            // then dropped from the fragment, so later results skip this step.
            ContentLoadingProgressBar progressBar = fragment.progressBar;
            if (progressBar != null) {
               progressBar.removeCallbacks(progressBar.hideRunnable);
               progressBar.pendingHide = false;
               progressBar.setVisibility(View.GONE);
               fragment.progressBar = null;
            }

            RecyclerView recyclerView = fragment.recyclerView;
            CallLogAdapter adapter = fragment.adapter;
            // When the list already has rows and has been laid out, the loader is swapped with the
            // fixed value 13 and the list jumps to the top. Otherwise the number of rows that fit
            // the current view is passed.
            if (adapter.getItemCount() != 0 && recyclerView != null && AccountUtils.isLaidOut(recyclerView)) {
               adapter.swapLoader(result, 13);
               fragment.layoutManager.scrollToPosition(0);
            } else {
               adapter.swapLoader(result, AccountUtils.computeVisibleRowCount(recyclerView));
            }

            // Runs after every result, whichever branch swapped the loader.
            fragment.scheduleReload();
            return;
         }
         case 3: {
            ContactEntry contact = (ContactEntry) value;
            ContactDetailFragment fragment = (ContactDetailFragment) this.target;
            int[] anchor = null;
            Object host = null;
            // A null contact closes the screen: a hosting ActivityContact finishes, and any other
            // host pops its back stack up to and including the fragmentContact entry.
            if (contact == null) {
               FragmentActivity activity = fragment.getActivity();
               if (activity != null) {
                  host = activity;
               }

               if (host instanceof ActivityContact) {
                  ((ActivityContact) host).finish();
               } else {
                  FragmentManager manager = fragment.getParentFragmentManager();
                  manager.popBackStack("fragmentContact", FragmentManager.POP_BACK_STACK_INCLUSIVE);
               }
            } else {
               fragment.contactImage.setFromContact(contact);
               ThemedPopupController popup = fragment.activePopup;
               if (popup != null) {
                  // An open popup menu is rebuilt for the new contact: the overlapping rows are
                  // marked changed, then the size difference is reported.
                  MutableObjectList items = AndroidCompat.buildContactMenu(contact);
                  RecyclerView.Adapter adapter = popup.recyclerView.getAdapter();
                  int newSize = items._size;
                  adapter.notifyItemRangeChanged(0, Math.min(newSize, popup.items._size), null);
                  newSize = items._size;
                  int oldSize = popup.items._size;
                  // Old 5 and new 3 marks rows 0 to 2 changed and removes 2 rows at 3. Old 3 and
                  // new 5 inserts 2 at 3. Equal sizes reach the insert branch with a count of 0.
                  if (newSize != oldSize && newSize < oldSize) {
                     RecyclerView.Adapter shrinking = popup.recyclerView.getAdapter();
                     int start = items._size;
                     int count = popup.items._size - start;
                     shrinking.notifyItemRangeRemoved(start, count);
                  } else {
                     RecyclerView.Adapter growing = popup.recyclerView.getAdapter();
                     int start = popup.items._size;
                     growing.notifyItemRangeInserted(start, items._size - start);
                  }

                  popup.items = items;
               }

               ((TopBarFragment) fragment.getParentFragmentManager().findFragmentByTag("FragmentTopBar")).setTitle(contact.getDisplayName(), true);
               MultiTypeAdapter contactsAdapter = fragment.contactsAdapter;
               int size = contactsAdapter.items._size;
               ObjectList dataItems = contact.dataItems;
               // The first load only sets the items; later loads also keep the scroll position.
               if (size == 0) {
                  contactsAdapter.setItems(dataItems);
               } else {
                  // keep the first visible row at the same place while the list is replaced
                  RecyclerView recyclerView = fragment.recyclerView;
                  int childCount = recyclerView.getChildCount();
                  View firstVisible;
                  findFirstVisible: {
                     if (childCount != 0) {
                        int paddingTop = recyclerView.getPaddingTop();
                        // The anchor is the first visible child whose bottom edge lies below the
                        // top padding and that still has an adapter position. For example, a child
                        // at top -40 with height 100 under padding 0 qualifies because 60 > 0.
                        for (int i = 0; i < childCount; i++) {
                           firstVisible = recyclerView.getChildAt(i);
                           if (firstVisible.getVisibility() == View.VISIBLE) {
                              float top = firstVisible.getTop();
                              if (firstVisible.getHeight() * 1.0F + top > paddingTop
                                    && recyclerView.getChildAdapterPosition(firstVisible) != -1) {
                                 break findFirstVisible;
                              }
                           }
                        }
                     }

                     firstVisible = null;
                  }

                  if (firstVisible != null) {
                     // Saves the adapter position and pixel offset; the restore below requires the
                     // layout manager to be a LinearLayoutManager.
                     anchor = new int[]{recyclerView.getChildAdapterPosition(firstVisible), firstVisible.getTop()};
                  }

                  contactsAdapter.setItems(dataItems);
                  if (anchor != null) {
                     ((LinearLayoutManager) fragment.recyclerView.getLayoutManager()).scrollToPositionWithOffset(anchor[0], anchor[1]);
                  }
               }
            }

            return;
         }
         case 4: {
            ObjectList results = (ObjectList) value;
            ContactFilterLoader loader = (ContactFilterLoader) this.target;
            // Null results become an empty list before the loader filters again.
            loader.items = results == null ? ObjectListKt.emptyObjectList() : results;
            loader.refreshFilter();
            return;
         }
         case 5: {
            app.dialer.SearchResult update = (app.dialer.SearchResult) value;
            ContactPickerFragment fragment = (ContactPickerFragment) this.target;
            RecyclerViewIndex indexView = fragment.indexView;
            if (indexView != null) {
               boolean hasQuery;
               // Only an update carrying a query switches the index view to position mode and
               // removes the section headers; otherwise they are attached.
               if ((update != null ? update.query : null) != null) {
                  hasQuery = true;
               } else {
                  hasQuery = false;
               }

               indexView.setPosMode(hasQuery);
               SectionHeaderDecoration decoration = fragment.sectionHeaderDecoration;
               if (hasQuery) {
                  indexView.removeItemDecoration(decoration);
               } else {
                  indexView.addItemDecoration(decoration);
               }
            }

            // A null update or null items gives an empty list. The update itself, even when null,
            // is stored as the filter before the selection is pruned and the whole list is
            // redrawn.
            SimpleContactAdapter adapter = fragment.adapter;
            ObjectList items;
            if (update == null || (items = update.items) == null) {
               items = ObjectListKt.emptyObjectList();
            }

            adapter.items = items;
            adapter.filter = update;
            adapter.pruneSelection();
            adapter.notifyDataSetChanged();
            return;
         }
         case 6: {
            Cursor cursor = (Cursor) value;
            ContactSearchLoader loader = (ContactSearchLoader) this.target;
            // The cursor is always stored, but a load is requested only when a non-empty query is
            // waiting.
            loader.cursor = cursor;
            String query = loader.query;
            if (query != null && query.length() != 0) {
               loader.requestLoad();
            }

            return;
         }
         case 7: {
            SearchResult result = (SearchResult) value;
            BasePickerFragment fragment = (SearchFragment) this.target;
            // A null result clears the list; either way the popup menu is refreshed afterwards.
            if (result == null) {
               fragment.adapter.setContacts(ObjectListKt.emptyObjectList(), null);
            } else {
               fragment.adapter.setContacts(result.results, null);
            }

            fragment.refreshPopupMenu(null);
            return;
         }
         case 8: {
            Float alpha = (Float) value;
            // Fades the window's whole decor view by the emitted alpha.
            AccountUtils.applyFade(((Window) this.target).getDecorView(), alpha);
            return;
         }
         case 9: {
            IndexData index = (IndexData) value;
            RecyclerViewIndex indexView = (RecyclerViewIndex) this.target;
            // The index value is not read; the update only schedules the scroll runnable. Nothing
            // is posted while an observer update is pending or the runnable is already scheduled,
            // and the post time is 64 ms after its last run.
            if (!indexView.observerPending) {
               ScrollRunnable runnable = indexView.scrollRunnable;
               if (!runnable.scheduled) {
                  runnable.scheduled = true;
                  AppExecutors.mainHandler.postAtTime(runnable, runnable.lastRunTime + 64);
               }
            }

            return;
         }
         case 10: {
            ContactSection section = (ContactSection) value;
            // Null sections are ignored. The span count follows the item count, but an empty
            // section keeps the old span count because 0 is never set.
            if (section != null) {
               ObjectList items = section.items;
               int size = items._size;
               ContactRecyclerView view = (ContactRecyclerView) this.target;
               if (size > 0) {
                  view.layoutManager.setSpanCount(size);
               }

               GridAdapter adapter = view.adapter;
               ContactSection previous = adapter.section;
               // A new section whose key matches the previous one is diffed with move detection
               // on. A different key, or no previous section, redraws everything. The same
               // instance sends no notifications, but selection is still synced.
               if (previous != section) {
                  adapter.section = section;
                  if (previous != null && section.key.sameKeyAs(previous.key)) {
                     if (adapter.diffCallback == null) {
                        adapter.diffCallback = new ItemDiffCallback(0, false);
                     }

                     ItemDiffCallback callback = adapter.diffCallback;
                     callback.oldItems = previous.items;
                     callback.newItems = items;
                     DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback, true);
                     callback.newItems = callback.oldItems = ObjectListKt.emptyObjectList();
                     diff.dispatchUpdatesTo(adapter);
                  } else {
                     adapter.notifyDataSetChanged();
                  }
               }

               view.syncSelectionState();
            }

            return;
         }
         case 11: {
            ClampedBitmapShader shader = (ClampedBitmapShader) value;
            ContactImageView imageView = (ContactImageView) this.target;
            // A null shader clears the image shader; otherwise the loaded shader is applied.
            if (shader == null) {
               imageView.setImageShader(null);
            } else {
               imageView.applyLoadedShader(shader);
            }

            return;
         }
         default:
            // A non-null lifecycle owner means the view exists. For a fragment shown as a dialog,
            // its view becomes the dialog's content, and a view that already has a parent is
            // rejected with an exception.
            if ((LifecycleOwner) value != null) {
               DialogFragment dialogFragment = (DialogFragment) this.target;
               if (dialogFragment.getShowsDialog()) {
                  View view = dialogFragment.requireView();
                  if (view.getParent() != null) {
                     throw new IllegalStateException("DialogFragment can not be attached to a container view");
                  }

                  if (dialogFragment.getDialog() != null) {
                     if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager",
                              "DialogFragment " + this + " setting the content view on " + dialogFragment.getDialog());
                     }

                     dialogFragment.getDialog().setContentView(view);
                  }
               }
            }

            return;
      }
   }
}
