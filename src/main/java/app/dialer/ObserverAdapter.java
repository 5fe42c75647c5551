package app.dialer;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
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
import app.contacts.ui.AccountSearchLoader;
import app.contacts.ui.ContactListFragment;
import app.contacts.ui.SearchableListFragment;
import app.contacts.ui.SimpleContactAdapter;
import app.contacts.ui.SortSpec;
import app.contacts.ui.TopBarFragment;
import app.search.SearchFragment;
import app.search.SearchResult;
import app.selection.ui.ContactRecyclerView;
import app.selection.ui.GridAdapter;
import app.selection.ui.ScrollRunnable;
import app.selection.ui.SectionHeaderDecoration;
import app.ui.dialer.ClampedBitmapShader;
import app.ui.dialer.ProgressDrawable;
import compat.AndroidCompat;
import contacts.ui.ContactDetailFragment;
import zendevex.zendevex.contactCard.ActivityContact;
import zendevex.zendevex.views.ContentLoadingProgressBar;
import zendevex.zendevex.views.RecyclerViewIndex;
import zendevex.zendevex.views.themed.ContactImageView;
import kotlin.jvm.internal.Intrinsics;
import lists.EmptyCallLogList;
import lists.ItemList;

/**
 * One LiveData observer shared by many screens; kind picks the branch and fixes what type target
 * and each incoming value must be cast to, so a mismatched pair fails with ClassCastException.
 */
public final class ObserverAdapter implements Observer {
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
            ItemList list = (ItemList) value;
            MultiTypeAdapter adapter = ((BlockedNumbersFragment) this.target).adapter;
            // A null list is treated as empty so the size checks below never see null.
            if (list == null) {
               list = EmptyCallLogList.EMPTY;
            }

            if (!Intrinsics.areEqual(adapter.items, list)) {
               // Going from empty or to empty needs no diff; a single range insert or remove is
               // enough.
               if (adapter.items.isEmpty()) {
                  adapter.notifyItemRangeInserted(0, list.size);
               } else if (list.isEmpty()) {
                  int oldSize = adapter.items.size;
                  adapter.notifyItemRangeRemoved(0, oldSize);
               } else {
                  // The diff callback is created lazily and reused across updates.
                  if (adapter.moveHelper == null) {
                     adapter.moveHelper = new SortSpec(0, false);
                  }

                  SortSpec callback = adapter.moveHelper;
                  callback.oldItems = adapter.items;
                  callback.newItems = list;
                  DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback, false);
                  // The callback's lists are reset after diffing so it holds no reference to
                  // either list between updates.
                  callback.newItems = callback.oldItems = EmptyCallLogList.EMPTY;
                  diff.dispatchUpdatesTo(adapter);
               }

               // The new list is stored after the notifications are dispatched, matching the order
               // DiffUtil expects.
               adapter.items = list;
            }

            return;
         }
         case 1: {
            float progress = ((Number) value).floatValue();
            PopupWindow popup = (PopupMenuWindow) this.target;
            View contentView = popup.getContentView();
            // Without a content view there is nothing to fade, so the background progress is left
            // unchanged too.
            if (contentView != null) {
               AccountUtils.applyAlpha(contentView, progress);
               ((ProgressDrawable) popup.getBackground()).setProgress(progress);
            }

            return;
         }
         case 2: {
            AsyncLoader result = (AsyncLoader) value;
            CallLogFragment fragment = (CallLogFragment) this.target;
            ContentLoadingProgressBar progressBar = fragment.progressBar;
            // The first result hides the loading bar for good; clearing the field makes later
            // results skip this block.
            if (progressBar != null) {
               progressBar.removeCallbacks(progressBar.hideRunnable);
               progressBar.pendingHide = false;
               progressBar.setVisibility(8);
               fragment.progressBar = null;
            }

            RecyclerView recyclerView = fragment.recyclerView;
            CallLogAdapter adapter = fragment.adapter;
            // A list already shown and laid out gets the fixed value 13 and is scrolled back to
            // the top; otherwise the value comes from the view's span count.
            if (adapter.getItemCount() != 0 && recyclerView != null && AccountUtils.isLaidOut(recyclerView)) {
               adapter.swapContactList(result, 13);
               fragment.layoutManager.r0(0);
            } else {
               adapter.swapContactList(result, AccountUtils.computeSpanCount(recyclerView));
            }

            fragment.scheduleReload();
            return;
         }
         case 3: {
            Contact contact = (Contact) value;
            ContactDetailFragment fragment = (ContactDetailFragment) this.target;
            int[] anchor = null;
            Object host = null;
            // A null contact closes the detail screen: the whole activity when it hosts the
            // fragment, otherwise a back-stack pop by the "fragmentContact" name.
            if (contact == null) {
               b0.A_2 hostCallback = fragment.v;
               if (hostCallback != null) {
                  host = hostCallback.c;
               }

               if (host instanceof ActivityContact) {
                  ((ActivityContact) host).finish();
               } else {
                  FragmentManager manager = fragment.t();
                  manager.enqueueAction(new b0.O_2(manager, "fragmentContact", -1), false);
               }
            } else {
               fragment.contactImage.setFromContact(contact);
               ThemedPopupController popup = fragment.activePopup;
               if (popup != null) {
                  ItemList items = AndroidCompat.buildItems(contact);
                  RecyclerView.Adapter adapter = popup.recyclerView.getAdapter();
                  int newSize = items.size;
                  // Rows shared by both lists are marked changed first, then the size difference
                  // is inserted or removed.
                  adapter.notifyItemRangeChanged(0, newSize, null);
                  newSize = items.size;
                  int oldSize = popup.items.size;
                  // When sizes are equal the else branch inserts a zero-length range, which
                  // changes nothing.
                  if (newSize != oldSize && newSize < oldSize) {
                     RecyclerView.Adapter shrinking = popup.recyclerView.getAdapter();
                     int start = items.size;
                     int count = popup.items.size - start;
                     shrinking.notifyItemRangeRemoved(start, count);
                  } else {
                     RecyclerView.Adapter growing = popup.recyclerView.getAdapter();
                     int start = popup.items.size;
                     growing.notifyItemRangeInserted(start, items.size - start);
                  }

                  popup.items = items;
               }

               ((TopBarFragment) fragment.t().findFragmentByTag("FragmentTopBar")).setTitle(contact.getDisplayName(), true);
               MultiTypeAdapter contactsAdapter = fragment.contactsAdapter;
               int size = contactsAdapter.items.size;
               ItemList dataItems = contact.dataItems;
               // On the first fill there is no scroll position to keep.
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
                        for (int i = 0; i < childCount; i++) {
                           firstVisible = recyclerView.getChildAt(i);
                           if (firstVisible.getVisibility() == 0) {
                              float top = firstVisible.getTop();
                              // A child counts as first visible when its bottom is below the top
                              // padding and it still has an adapter position.
                              if (firstVisible.getHeight() * 1.0F + top > paddingTop
                                    && RecyclerView.T(firstVisible) != -1) {
                                 break findFirstVisible;
                              }
                           }
                        }
                     }

                     firstVisible = null;
                  }

                  if (firstVisible != null) {
                     // The anchor keeps both the position and the pixel offset, so the row stays
                     // at the same height after the swap.
                     anchor = new int[]{RecyclerView.T(firstVisible), firstVisible.getTop()};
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
            ItemList results = (ItemList) value;
            AccountSearchLoader loader = (AccountSearchLoader) this.target;
            // Null results become the empty list before the filter is reapplied.
            loader.results = results == null ? EmptyCallLogList.EMPTY : results;
            loader.refreshFilter();
            return;
         }
         case 5: {
            SectionUpdate update = (SectionUpdate) value;
            ContactListFragment fragment = (ContactListFragment) this.target;
            RecyclerViewIndex indexView = fragment.indexView;
            if (indexView != null) {
               boolean hasKey;
               // Only an update carrying a key switches the index view to position mode and
               // attaches the section headers; otherwise they are removed.
               if ((update != null ? update.key : null) != null) {
                  hasKey = true;
               } else {
                  hasKey = false;
               }

               indexView.setPosMode(hasKey);
               SectionHeaderDecoration decoration = fragment.sectionDecoration;
               if (hasKey) {
                  indexView.q0(decoration);
               } else {
                  indexView.p(decoration);
               }
            }

            SimpleContactAdapter adapter = fragment.adapter;
            ItemList items;
            if (update == null || (items = update.items) == null) {
               items = EmptyCallLogList.EMPTY;
            }

            adapter.items = items;
            adapter.filter = update;
            adapter.rebuild();
            adapter.notifyDataSetChanged();
            return;
         }
         case 6: {
            Cursor cursor = (Cursor) value;
            ContactSearchLoader loader = (ContactSearchLoader) this.target;
            loader.cursor = cursor;
            String query = loader.query;
            // The new cursor is stored regardless, but a reload only runs while a query is active.
            if (query != null && query.length() != 0) {
               loader.reload();
            }

            return;
         }
         case 7: {
            SearchResult result = (SearchResult) value;
            SearchableListFragment fragment = (SearchFragment) this.target;
            if (result == null) {
               fragment.adapter.setResults(EmptyCallLogList.EMPTY, null);
            } else {
               fragment.adapter.setResults(result.results, null);
            }

            fragment.showSearchCount(null);
            return;
         }
         case 8: {
            Float alpha = (Float) value;
            AccountUtils.applyAlpha(((Window) this.target).getDecorView(), alpha);
            return;
         }
         case 9: {
            ScrollEvent event = (ScrollEvent) value;
            RecyclerViewIndex indexView = (RecyclerViewIndex) this.target;
            // The scroll runnable is posted at most once until it runs; scheduled guards against
            // stacking posts.
            if (!indexView.observerPending) {
               ScrollRunnable runnable = indexView.scrollRunnable;
               if (!runnable.scheduled) {
                  runnable.scheduled = true;
                  // Runs 64 ms after the runnable's last recorded time.
                  MainThread.handler.postAtTime(runnable, runnable.nextTime + 64);
               }
            }

            return;
         }
         case 10: {
            Section section = (Section) value;
            if (section != null) {
               ItemList items = section.items;
               int size = items.size;
               ContactRecyclerView view = (ContactRecyclerView) this.target;
               // An empty section keeps the previous span count, since zero spans cannot be laid
               // out.
               if (size > 0) {
                  view.layoutManager.spanCount = size;
               }

               GridAdapter adapter = view.adapter;
               Section previous = adapter.section;
               if (previous != section) {
                  adapter.section = section;
                  // Only sections with the same key are diffed with move detection; a different
                  // key reloads everything.
                  if (previous != null && section.key.sameKeyAs(previous.key)) {
                     if (adapter.headerHandler == null) {
                        adapter.headerHandler = new SortSpec(0, false);
                     }

                     SortSpec callback = adapter.headerHandler;
                     callback.oldItems = previous.items;
                     callback.newItems = items;
                     DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback, true);
                     callback.newItems = callback.oldItems = EmptyCallLogList.EMPTY;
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
            if (shader == null) {
               imageView.setMyShader$app_release(null);
            } else {
               imageView.setImageBitmapPost$app_release(shader);
            }

            return;
         }
         default:
            // Attaches the fragment's view to its dialog once a lifecycle owner is available; a
            // view already in a container cannot also be a dialog's content.
            if ((LifecycleOwner) value != null) {
               DialogFragment dialogFragment = (DialogFragment) this.target;
               if (dialogFragment.mShowsDialog) {
                  View view = dialogFragment.requireView();
                  if (view.getParent() != null) {
                     throw new IllegalStateException("DialogFragment can not be attached to a container view");
                  }

                  if (dialogFragment.mDialog != null) {
                     if (Log.isLoggable("FragmentManager", 3)) {
                        Log.d("FragmentManager",
                              "DialogFragment " + this + " setting the content view on " + dialogFragment.mDialog);
                     }

                     dialogFragment.mDialog.setContentView(view);
                  }
               }
            }

            return;
      }
   }
}
