/*
 * Bookshelf screen that shows the user's books in a grid ending in a placeholder cell. In normal
 * mode a tap opens or reads a book; in edit mode taps toggle selection for a bulk delete.
 * ShelfPresenter delivers books to onBooksLoaded, which fills the grid through fillShelf, and the
 * first fill also queues one ShelfLoader run. initViews must run first, because it creates the
 * presenter, the loader and the scroll listener and queues the sync and sign-in fetch. The sign-in
 * banner and the activity dialog are driven by SignInPresenter and by the callbacks in this
 * package.
 */
package com.alnedex.hmreader.app.bookshelf.view;

import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.exception.IflyException;
import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonExecutor;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.ActivityInfo;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.book.controller.BookReadController;
import com.alnedex.hmreader.app.mine.presenter.SignInPresenter;
import com.alnedex.hmreader.app.mine.presenter.SignInStarter;
import com.alnedex.hmreader.app.mine.callback.ActivityInfoCallback;
import com.alnedex.hmreader.app.mine.callback.CheckSignCallback;
import com.alnedex.hmreader.app.search.controller.SearchController;
import com.alnedex.hmreader.app.shelf.ShelfView;
import com.alnedex.hmreader.app.shelf.adapter.BookShelfAdapter;
import com.alnedex.hmreader.app.shelf.presenter.ShelfBookOpener;
import com.alnedex.hmreader.app.shelf.presenter.ShelfLoader;
import com.alnedex.hmreader.app.shelf.presenter.ShelfPresenter;
import com.alnedex.hmreader.app.shelf.view.ShelfActionListener;
import com.alnedex.hmreader.app.shelf.view.ShelfLoadListener;
import com.alnedex.hmreader.app.shelf.view.ShelfOpenListener;
import com.alnedex.hmreader.app.shelf.view.ShelfVisibilityListener;
import com.alnedex.hmreader.app.activityaction.ActivityInfoHandler;
import com.alnedex.hmreader.common.base.BaseFragment;
import com.alnedex.hmreader.common.base.HMApp;
import com.alnedex.hmreader.common.dialog.ActivityDialog;
import com.alnedex.hmreader.common.util.ActivityUtil;
import com.alnedex.hmreader.common.util.UserSession;
import com.alnedex.hmreader.common.widget.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 书架主界面Fragment
 */

public class ShelfFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ShelfView, ShelfActionListener, ShelfLoadListener, ShelfVisibilityListener, ShelfOpenListener, ActivityInfoCallback, ActivityUtil.ActivityListener {
    GridViewWithHeaderAndFooter bookGrid;
    TextView deleteBar;
    ImageView scanIcon;
    ImageView searchIcon;
    TextView selectedCountText;
    LinearLayout editBottomBar;

    LinearLayout signInBanner;
    TextView signInText;
    Button actionButton;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    /**
     * Package-visible so that RefreshBooksTask can run it; it is null until initViews.
     */
    ShelfLoader shelfLoader;

    private ShelfPresenter shelfPresenter;

    enum ScrollState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Set only by ShelfOffsetListener from the app bar offset; it starts as null.
     */
    ShelfFragment.ScrollState scrollState;
    NestedScrollView scrollView;
    LinearLayout headerBar;
    TextView deleteCancelText;
    private String title;
    /**
     * scrollToTop scrolls to y = -100 with this default. NestedScrollView clamps the position, so
     * the view lands at the top.
     */
    private int scrollOffset = 100;
    AppBarLayout appBar;

    BookShelfAdapter shelfAdapter;
    private SelectionCallback selectionCallback;

    /**
     * True until the first onBooksLoaded, which then queues one extra ShelfLoader run and clears
     * it.
     */
    private boolean firstLoad = true;

    /**
     * Built during field initialization with this fragment as its view. initViews and
     * onRefreshRequest both call load(1) on it.
     */
    private SignInPresenter signInPresenter = new SignInPresenter(this);
    /**
     * Set when the activity dialog is first shown, so onActivityLoaded shows the dialog at most
     * once for each fragment instance.
     */
    private boolean activityShown;

    public static ShelfFragment newInstance() {
        return new BookShelfFragment();
    }

    /**
     * Order matters: the presenter must exist before refresh() and before any later reloadBooks
     * call, and the loader must exist before RefreshBooksTask runs. The app bar listener starts
     * keeping scrollState and the header in step from this point on.
     */
    void initViews() {

        title = getString(R.string.tab_shelf);
        signInPresenter.load(1);
        hideToolBar();
        shelfPresenter = new ShelfPresenter(this);
        shelfLoader = new ShelfLoader(this);
        shelfPresenter.refresh();
        appBar.addOnOffsetChangedListener(new ShelfOffsetListener(this));
        CommonExecutor.execute(new LoadShelfDataTask(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadBooks();
    }

    /**
     * If the cached view is null it is looked up from getView(), so this may only be called once
     * the fragment's view exists.
     */
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, -1 * scrollOffset);
        } else {
            scrollView = (NestedScrollView) getView().findViewById(R.id.nested_scroll);
            scrollView.scrollTo(0, -1 * scrollOffset);
        }
    }

    /**
     * Leaves edit mode first, then clears every selection flag except the last slot. Call it only
     * after the grid has been filled.
     */
    public void cancelSelection() {
        exitEditMode();
        shelfAdapter.clearSelection();
    }

    /**
     * Switches the adapter into edit mode without the bar and icon changes that enterEditMode
     * makes. selectAll skips the last slot, which is the placeholder, so for 3 books plus the
     * placeholder the label shows 3.
     */
    public void selectAllBooks() {
        if (shelfAdapter != null) {
            shelfAdapter.setEditMode(true);
            shelfAdapter.selectAll();
            shelfAdapter.notifyDataSetChanged();
            if (selectedCountText != null) {
                selectedCountText.setText(getString(R.string.delete_selected, shelfAdapter.getSelectedCount()));
            }
        }
    }

    /**
     * Sign-in is attempted only for a logged-in session; otherwise nothing happens.
     */
    public void checkAndSignIn() {
        if (UserSession.loggedIn) {
            new SignInStarter(new SignInListener(this)).start();
        }
    }

    @Override
    public void onShelfRefresh() {
        // Sends message 1 to HideViewHandler, so its handling runs on that handler's thread rather
        // than in the caller.
        handler.sendEmptyMessage(1);
    }

    public void openSearch() {
        SearchController.open(getContext());
        scrollToTop();
    }

    private Handler handler = new HideViewHandler(this);

    /**
     * Does nothing until initViews has created the presenter.
     */
    public void reloadBooks() {
        if (shelfPresenter != null) {
            shelfPresenter.refresh();
        }
    }

    /**
     * Appends a placeholder Book with an empty id and name as the last cell, and adds it to the
     * caller's list when that list is non-empty. Null or empty input becomes a list that holds
     * only the placeholder. The first call builds the adapter and wires the click listeners. Later
     * calls pass the list to updateBooks, which also resets the selection. Example: 2 books in
     * gives 3 cells and a selection array of length 3.
     */
    public void fillShelf(List<Book> books) {
        long startTime = System.currentTimeMillis();
        Book book = new Book();
        book.setBookId("");
        book.setName("");
        if (ListUtils.isEmpty(books)) {
            books = new ArrayList<>();
        }
        books.add(book);

        // The grid is looked up from the activity if it is not yet bound. It must be found by
        // then, because setAdapter is called on it.
        if (bookGrid == null || shelfAdapter == null) {
            if (bookGrid == null && getActivity() != null) {
                bookGrid = (GridViewWithHeaderAndFooter) getActivity().findViewById(R.id.book_grid);
            }
            shelfAdapter = new BookShelfAdapter(getActivity(), books, R.layout.fragment_shelf_item, this);
            bookGrid.setAdapter(shelfAdapter);
            bookGrid.setOnItemLongClickListener(this);
            bookGrid.setOnItemClickListener(this);
        } else {
            shelfAdapter.updateBooks(books);
        }

        Logging.d("fillShelf", "fillShelf cost time = " + (System.currentTimeMillis() - startTime) + "ms");

    }

    /**
     * Does nothing unless at least one cell is selected. The right button, labelled cancel, goes
     * to DialogDeleteListener, and the left, labelled delete, goes to DialogConfirmListener.
     */
    public void showDeleteConfirm() {
        if (shelfAdapter == null || shelfAdapter.getSelectedCount() == 0) return;
        new AlertDialog(getContext())
                .setMessage(R.string.delete_book_des)
                .setRightButton(R.string.cancel, new DialogDeleteListener(this))
                .setLeftButton(R.string.delete_book, new DialogConfirmListener(this))
                .show();
    }


    /**
     * Acts only once the adapter exists, and the bars and icons it touches must already be bound.
     * The count label is reset to 0, so a caller that preselects cells must update the label
     * afterwards, as onItemLongClick does.
     */
    public void enterEditMode() {
        if (shelfAdapter != null) {
            shelfAdapter.setEditMode(true);
            shelfAdapter.notifyDataSetChanged();
            deleteBar.setVisibility(View.VISIBLE);
            hideToolBar();
            hideTabLayout();
            deleteCancelText.setVisibility(View.VISIBLE);
            editBottomBar.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            scanIcon.setVisibility(View.GONE);
            if (selectedCountText != null) {
                selectedCountText.setText(getString(R.string.delete_selected, 0));
            }
        }
    }

    /**
     * Reverses the visibility changes of enterEditMode and resets the count label. The selection
     * flags are left as they are, and cancelSelection is the method that clears them.
     */
    public void exitEditMode() {
        if (shelfAdapter != null) {
            shelfAdapter.setEditMode(false);
            shelfAdapter.notifyDataSetChanged();
            deleteBar.setVisibility(View.GONE);
            showTabLayout();
            deleteCancelText.setVisibility(View.GONE);
            editBottomBar.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            scanIcon.setVisibility(View.VISIBLE);
            if (selectedCountText != null) {
                selectedCountText.setText(getString(R.string.delete_selected, 0));
            }
        }
    }

    /**
     * Every load refills the grid, but the extra ShelfLoader run is queued only on the first load.
     */
    @Override
    public void onBooksLoaded(List<Book> books) {
        fillShelf(books);
        if (firstLoad) {
            CommonExecutor.execute(new RefreshBooksTask(this));
            firstLoad = false;
        }
    }

    @Override
    public void onShelfEmpty() {

    }

    /**
     * A long press on a real book enters edit mode with only that cell selected; the new array
     * replaces any earlier selection. Null books and the placeholder are ignored. The method
     * always returns true, which consumes the event so no item click follows. Exceptions, such as
     * a position outside the list, are printed and swallowed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (shelfAdapter != null) {
            try {
                List<Book> books = shelfAdapter.getBooks();
                if (!ListUtils.isEmpty(books)) {
                    Book book = books.get(position);
                    if (book == null || "".equals(book.getBookId()) || "".equals(book.getName())) {
                        return true;
                    }
                    enterEditMode();
                    boolean[] selected = new boolean[shelfAdapter.getCount()];
                    selected[position] = true;
                    shelfAdapter.setSelected(selected);
                    selectedCountText.setText(getString(R.string.delete_selected, shelfAdapter.getSelectedCount()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void updateSelectedCount(int count) {
        if (selectedCountText != null) {
            selectedCountText.setText(getString(R.string.delete_selected, count));
        }
    }

    /**
     * The left button only closes the dialog. The right button goes to OffShelfConfirmListener,
     * which deletes the book and reloads the shelf.
     */
    public void showOffShelfDialog(final String bookId) {
        new AlertDialog(getContext())
                .setMessage(R.string.off_shelf_message)
                .setLeftButton(R.string.off_shelf_cancel, null)
                .setRightButton(R.string.off_shelf_yes, new OffShelfConfirmListener(this, bookId))
                .show();
    }

    @Override
    public void onDeleteFinished() {
        exitEditMode();
    }

    /**
     * Ignored in edit mode, where the cell's own listener toggles selection. With a network, ids
     * containing "jz_" go through ShelfBookOpener, which answers through onOpenBookOrOffShelf.
     * Without a network such a book falls through to the off-shelf check, and any other book opens
     * directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (shelfAdapter != null && !shelfAdapter.isEditMode()) {
            try {
                Book book = shelfAdapter.getBooks().get(position);
                if (IflyHelper.isConnectNetwork(getContext()) && book.getBookId().contains("jz_")) {
                    new ShelfBookOpener(this).open(book);
                } else if (Book.OFF_THE_SHELF.equals(book.getOffShelf())) {
                    showOffShelfDialog(book.getBookId());
                } else {
                    openBook(book);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * The placeholder cell goes to selectionCallback instead of opening a book and is not saved. A
     * real book is then saved with a new last-read time and remembered so it can be moved to the top.
     */
    public void openBook(Book book) {
        try {
            // The update flag is cleared first, for the placeholder as well.
            book.setUpdateStatus(false);
            if ("".equals(book.getBookId()) || "".equals(book.getName())) {
                if (selectionCallback != null) {
                    selectionCallback.onPlaceholderClick();
                }
                return;
            } else {
                // Books of the read type open in the reader from the start; every other type
                // starts TTS playback.
                if (book.getReadType() == Book.BOOK_READ_TYPE_READ) {
                    BookReadController.launchFromStart(getContext(), book, "from_bookshelf");
                } else {
                    BookReadController.startTtsFromStart(getContext(), book, "from_bookshelf");
                }
            }
            book.setLastReadTime(System.currentTimeMillis());
            CommonExecutor.execute(new AddBookToShelfTask(this, book));
            lastBook = book;
        } catch (Exception e) {
            // If the launch throws, the stamp, the save and lastBook are all skipped.
            e.printStackTrace();
        }
    }

    /**
     * Holds at most one book, the last one opened, until onStop consumes it.
     */
    private Book lastBook = null;

    /**
     * The reorder waits until the shelf has stopped, so the grid changes while another screen,
     * such as the reader, is in front.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (lastBook != null) {
            moveBookToTop(lastBook);
            lastBook = null;
        }

    }

    /**
     * Edits the adapter's own list in place: remove matches by equals, then the book is inserted
     * at index 0. A book opened from the third cell becomes the first, the cells before it shift
     * down by one, and the placeholder stays last.
     */
    private void moveBookToTop(Book book) {
        if (shelfAdapter != null) {
            List<Book> books = shelfAdapter.getBooks();
            books.remove(book);
            books.add(0, book);
            shelfAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onShelfVisible(boolean visible) {
        if (visible) {
            // Posted rather than called, so the refresh runs on the UI thread whatever thread
            // reports visibility.
            Dispatch.getInstance().postByUIThread(new ReloadShelfTask(this));
        }
    }

    /**
     * Joins the non-null ids that do not contain "jz" with commas. A comma is added only once the
     * builder already holds text. Example: ids "a1", "jz_2", "b3" give "a1,b3"; an empty or
     * missing adapter gives "".
     */
    @Override
    public String getBookIds() {
        String bookIds = "";
        if (shelfAdapter != null) {
            List<Book> books = shelfAdapter.getBooks();
            if (books != null && books.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (Book book : books) {
                    if (book != null && book.getBookId() != null && !book.getBookId().contains("jz")) {
                        if (builder.toString().length() > 0) {
                            builder.append(",");
                        }
                        builder.append(book.getBookId());
                    }
                }
                bookIds = builder.toString();
            }
        }
        return bookIds;
    }

    /**
     * The toolbar is hidden both ways. When shown, the title is restored, the presenter refreshes
     * and the sign-in state is fetched in the background. When hidden, the list scrolls to the top
     * and the sign-in banner is hidden, so signInBanner must be bound by then.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        hideToolBar();
        if (!hidden) {
            setTitle(title);
            if (shelfPresenter != null) {
                shelfPresenter.refresh();
            }
            CommonExecutor.execute(new FetchSignInInfoTask(this));
        } else {
            scrollToTop();
            if (signInBanner.getVisibility() == View.VISIBLE) {
                signInBanner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paired with onLoadEnd, which hides the same dialog.
     */
    @Override
    public void onLoadStart() {
        showLoadingDialog();
    }


    /**
     * A null book means only the id is known, so the off-shelf dialog is shown for that id.
     */
    @Override
    public void onOpenBookOrOffShelf(String bookId, Book book) {
        if (book == null) {
            showOffShelfDialog(bookId);
        } else {
            openBook(book);
        }
    }

    @Override
    public void onLoadEnd() {
        hideLoadingDialog();
    }

    @Override
    protected String getStatisticsPageName() {
        return "PAGE_SHELF";
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    @Override
    public void onActivityLoadStart() {

    }

    /**
     * The dialog opens only for non-null info, only the first time, only with a network connection
     * and only while the fragment is visible. Its exposure is logged right after.
     */
    @Override
    public void onActivityLoaded(ActivityInfo activityInfo) {
        if (activityInfo != null && !activityShown && IflyHelper.isConnectNetwork(HMApp.getApp()) && isVisible()) {
            activityShown = true;
            new ActivityDialog(getActivity(), activityInfo, new ActivityParticipateCallback(this))
                    .setHandler(new ActivityInfoHandler("PAGE_SHELF")).show();
            signInPresenter.logExposure(activityInfo);
        }
    }

    @Override
    public void onError(IflyException e) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Repeats the load(1) call that initViews makes.
     */
    @Override
    public void onRefreshRequest() {
        if (signInPresenter != null) {
            signInPresenter.load(1);
        }
    }

    /**
     * Implemented by the host to handle a tap on the trailing placeholder cell; openBook calls it
     * there instead of opening a book.
     */
    public interface SelectionCallback {
        void onPlaceholderClick();
    }

    /**
     * Package-visible so that LoadShelfDataTask and FetchSignInInfoTask can pass it to their
     * fetchers.
     */
    CheckSignCallback signInCallback = new SignInCallback(this);
}
