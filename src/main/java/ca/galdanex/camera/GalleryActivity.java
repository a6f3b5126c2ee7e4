/*
 * Runs the photo gallery screen. On create it checks for a logged-in account, builds a photo grid
 * and a navigation drawer of grouping choices, and reacts to the camera, selection, move and share
 * screens it starts for a result. The page on screen is the top PageItem of AppState's page
 * stacks: pushCurrentView, buildItemsForMode and reopenCurrent push a PageItem and send a request
 * (CalListForLevelRequest or JumpToLevelAndListRequest) to fill it, and refreshGrid lays out
 * whatever page is on top. Pages are flagged for reload through their multiSelect field by
 * markAllDirty and rebuilt later by reopenCurrent. onStop pushes a marker page with viewType -2,
 * which onCreate and onStart pop before choosing to open a root page, reload, or redraw.
 */
package ca.galdanex.camera;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ca.galdanex.camera.intenttasks.DBOperation;
import ca.galdanex.camera.request.AddToAlbumRequest;
import ca.galdanex.camera.request.CalListForLevelRequest;
import ca.galdanex.camera.request.GenerateListForSearchRequest;
import ca.galdanex.camera.request.GenerateTimeSearchListRequest;
import ca.galdanex.camera.request.GetAllAlbumNameRequest;
import ca.galdanex.camera.request.JumpToLevelAndListRequest;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.PhotoHandler;
import ca.galdanex.sync.RecordStore;
import ca.galdanex.sync.ShareContext;
import ca.galdanex.sync.SyncUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;

/**
 * Also receives ActionBar list navigation callbacks through onNavigationItemSelected and
 * memory-trim callbacks through onTrimMemory.
 */
public class GalleryActivity extends KeyAwareActivity implements ActionBar.OnNavigationListener,
ComponentCallbacks2{

    /**
     * Declared native, so their bodies come from the libraries loaded in the static initialiser
     * below. If a library is missing, that shows up when the class is first initialised rather
     * than at call time.
     */
    public static native String NativePhotoEncryptTofile(String infile, String outfile);
    public static native String NativePhotoDecryptTofile(String infile, String outfile);
    static native String NativePhotoGrouping(String tcmdbpath, String grpnum);
    public static native String NativeExtractTCM(String tagtasks, String ParasPath, String SVMpath, byte[] imagebuf1, byte[] imagebuf2, byte[] imagebuf3, int w, int h);

    static {
        // Libraries load in this order during class initialisation. System.loadLibrary throws
        // UnsatisfiedLinkError if one cannot be found, and the class then fails to initialise.
        System.loadLibrary("photoencryption");
        System.loadLibrary("Jpegdec-shared");
        System.loadLibrary("TCMExtract");
        System.loadLibrary("Grouping");
        System.loadLibrary("qsystemfunction");
    }

    /**
     * Mirrors AppState's multi-select setting. onCreate reads it to pick the grid's choice mode,
     * and the selectItem menu action sets it to true.
     */
    protected boolean multiSelect = false;
    private int flagNone = 0;
    private int flagOne = 1;
    private int flagTwo = 2;
    private int flagSeven = 7;
    private int flagThree = 3;
    private int flagFour = 4;
    /**
     * True until the first onNavigationItemSelected callback. That callback is swallowed, so the
     * first navigation event, whatever its position, does not change the sort mode.
     */
    private boolean skipNavigation = true;
    private String pendingName = "";

    protected String userId;
    protected String userEmail;

    protected RelativeLayout expandImageLayout;
    protected ViewGroup rootLayout;
    protected GridView gridView;
    protected DrawerLayout drawerLayout;
    protected PhotoGridAdapter photoAdapter;
    protected Hashtable photoMap;
    protected int firstVisible;
    protected int thumbSize;
    protected int photoWidth;
    protected Button dragIndicator;
    public static ArrayDeque recentQueue = new ArrayDeque();

    protected ActionBar actionBar;

    protected String filterText = "";
    public String lineSeparator = System.getProperty("line.separator");

    protected int rowIndex = 0;
    protected int colIndex = 0;
    List headerItems = new ArrayList();

    private boolean selectMode;
    private boolean moveFinished;
    /**
     * Set when the camera returns with request code 0. The next onStart then reloads the top page
     * through reopenCurrent instead of only redrawing it, and onStop clears the flag.
     */
    private boolean needsRefresh;
    private boolean deleteDone;
    private boolean browseMode;

    // for navigation drawer
    List groupNames;
    /**
     * Maps each drawer group name to its child entries, in the order of groupNames;
     * loadGroupChildren builds it.
     */
    private Map groupChildren;
    ExpandableListView drawerList;
    SearchExpandableAdapter drawerAdapter;

    // for menu
    Menu contextMenu;
    ActionMode actionMode;
    int actionCount;
    protected static String baseFolder;

    ArrayList selectedPaths = new ArrayList();
    /**
     * Passed to AddToAlbumRequest when the doneButton menu action completes an add-to-album.
     */
    ArrayList selectedItems = new ArrayList();
    int sortOrder = 1;

    private String searchKey = "";
    /**
     * Assigned in onCreateOptionsMenu. Because it is static, it holds the most recently created
     * options menu. Several handlers clear it and re-inflate activity_main_actions to reset the
     * visible actions.
     */
    protected static Menu mainMenu = null;
    ProgressDialog progressDialog = null;

    protected int gridColumns = 4;
    protected int rowCount = 2;

    private boolean pendingReload;
    protected ArrayList selectedList;

    /**
     * Default date bounds that take in any date between the years 1900 and 2200 in yyyy-MM-dd
     * form.
     */
    protected String minDate = "1900-01-01";
    protected String maxDate = "2200-01-01";

    protected ArrayList thumbPaths = new ArrayList();
    protected ArrayList fullPaths = new ArrayList();
    protected ArrayList tagList = new ArrayList();
    protected Hashtable photoTags = new Hashtable();

    int scrollState = 0;

    protected boolean cancelled = false;
    protected ArrayList photoList = new ArrayList();
    static Timer refreshTimer = null;
    static Timer syncTimer = null;
    static Timer cleanupTimer = null;

    /**
     * Moves the overlays whose rendered count equals flag by (x, y). Only visible cells are
     * touched, and only those built as LinearLayout > RelativeLayout > LinearLayout with
     * PhotoGridView children; any other cell shape is skipped without error.
     */
    @SuppressWarnings("deprecation")
    final void updateItemOverlay(float x, float y, int flag) {
        ArrayList values = new ArrayList();
        values.add(0, x);
        values.add(1, y);

        float tempX = (Float) values.get(0);
        float tempY = (Float) values.get(1);

        // The loop bound is last minus first visible position, inclusive, which covers every grid
        // child on screen. For example, visible positions 12 through 23 give j from 0 to 11.
        for (int j = 0; j <= gridView.getLastVisiblePosition() - gridView.getFirstVisiblePosition(); j++) {

            View v = gridView.getChildAt(j);

            if (v instanceof LinearLayout) {

                View rltView = ((LinearLayout) v).getChildAt(0);
                if (rltView instanceof RelativeLayout) {
                    View llView = ((RelativeLayout) rltView).getChildAt(0);

                    if (llView instanceof LinearLayout) {

                        for (int k = 0; k < ((LinearLayout) llView).getChildCount(); k++) {
                            View ovView = ((LinearLayout) llView).getChildAt(k);

                            if (ovView instanceof PhotoGridView) {
                                // Only overlays whose rendered count equals flag are shifted.
                                // Overlays with any other count keep their offset.
                                if (((PhotoGridView) ovView).getRenderedCount() == flag) {
                                    ((PhotoGridView) ovView).setRenderOffset(tempX, tempY);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Switch the page mode and show its root page.
    void switchPageMode(int pageMode) {
        // Album pick mode is cleared before the new root page is pushed, so refreshGrid will not
        // switch the grid's choice mode off for the new page.
        AppState uiCache = AppState.getInstance();
        AppState.albumPickMode = false;
        uiCache.setPageMode(pageMode);
        pushCurrentView();
        // Page modes 2 and 3 leave the drawer as it is. Every other mode closes it once the new
        // root page has been requested.
        if ((pageMode == 2) || (pageMode == 3)) {

        } else {
            drawerLayout.closeDrawer(drawerList);
        }
    }

    /**
     * Pushes a page built from the current top page, then redraws the grid immediately after the
     * fill request has been sent. With levelIndex -1 the new page holds a single root PhotoItem.
     */
    final void openFolder(int levelIndex, int month) {
        buildItemsForMode(levelIndex, month);
        refreshGrid();
    }

    /**
     * Decides whether the current network may be used. Wi-Fi counts only while AppState's isFlagK
     * is true; that value is loaded from the warningpreference setting, which defaults to true.
     * Mobile data always counts. No connection shows a toast and returns false. Any other state
     * returns false without a toast.
     */
    public static boolean checkConnection(Context appctx) {

        int networkType = NetworkState.getState(appctx);
        boolean validNetwork = true;
        if (networkType == NetworkState.TYPE_WIFI) {
            AppState uiCache = AppState.getInstance();
            if (!uiCache.isFlagK()) {
                validNetwork = false;
            }
        } else if (networkType == NetworkState.TYPE_MOBILE) {
            // usable without further checks
        } else if (networkType == NetworkState.NONE) {
            Toast.makeText(appctx,
                    appctx.getResources().getString(R.string.noconnection), Toast.LENGTH_LONG)
                    .show();
            validNetwork = false;
        } else {
            validNetwork = false;
        }
        return validNetwork;
    }

    /**
     * Builds the item list for a new page from the current top page and pushes it. A negative
     * levelIndex or an empty stack gives one root PhotoItem with zero ids and MIN_VALUE in the
     * last two fields. Otherwise month indexes the top page's albumFlags, a list of ids, and its
     * photoPaths. The return value is 5 in every case.
     */
    private int buildItemsForMode(int levelIndex, int month) {
        ArrayList displayItems = new ArrayList();
        ArrayList breadcrumb = new ArrayList();
        // Three empty breadcrumb slots, used unless the top page's breadcrumb replaces them below.
        for (int i = 0; i < 3; i++) {
            breadcrumb.add("");
        }

        Stack navStack = AppState.getPageStack();
        if ((levelIndex >= 0) && (!navStack.empty())) {

            breadcrumb = ((PageItem) navStack.peek()).breadcrumb;
            ArrayList albumItems = ((PageItem) navStack.peek()).albumItems;
            ArrayList existingMonths = (ArrayList) ((PageItem) navStack.peek()).albumFlags
                    .get(month);
            String coverFile = (String) ((PageItem) navStack.peek()).photoPaths.get(month);

            switch (levelIndex) {
                case 0:
                    // Level 0 ignores the album items and makes one fresh PhotoItem per id, with
                    // the id as the first constructor argument.
                    for (int targetId : (ArrayList<Integer>) existingMonths) {
                        PhotoItem photoItem = new PhotoItem(targetId, 0, 0,
                                java.lang.Integer.MIN_VALUE, java.lang.Integer.MIN_VALUE);
                        displayItems.add(photoItem);
                    }
                    break;
                case 1:
                    // Levels 1 to 4 copy every album item once per id. They set month, day,
                    // weakGroupId or groupId respectively, so 2 album items and 3 ids give 6
                    // display items.
                    for (PhotoItem photoItem : (ArrayList<PhotoItem>) albumItems) {
                        for (int targetId : (ArrayList<Integer>) existingMonths) {
                            PhotoItem photoItem2 = new PhotoItem(photoItem);
                            photoItem2.month = targetId;
                            displayItems.add(photoItem2);
                        }
                    }
                    break;
                case 2:
                    for (PhotoItem photoItem : (ArrayList<PhotoItem>) albumItems) {
                        for (int targetId : (ArrayList<Integer>) existingMonths) {
                            PhotoItem photoItem2 = new PhotoItem(photoItem);
                            photoItem2.day = targetId;
                            displayItems.add(photoItem2);
                        }
                    }

                    break;
                case 3:
                    for (PhotoItem photoItem : (ArrayList<PhotoItem>) albumItems) {
                        for (int targetId : (ArrayList<Integer>) existingMonths) {
                            PhotoItem photoItem2 = new PhotoItem(photoItem);
                            photoItem2.weakGroupId = targetId;
                            displayItems.add(photoItem2);
                        }
                    }
                    break;
                case 4:
                    for (PhotoItem photoItem : (ArrayList<PhotoItem>) albumItems) {
                        for (int targetId : (ArrayList<Integer>) existingMonths) {
                            PhotoItem photoItem2 = new PhotoItem(photoItem);
                            photoItem2.groupId = targetId;
                            displayItems.add(photoItem2);
                        }
                    }
                    break;
                // Level 8 yields one item carrying the cover file path taken from photoPaths at
                // the month index.
                case 8:
                    PhotoItem photoItem = new PhotoItem(0, 0, 0, java.lang.Integer.MIN_VALUE,
                            java.lang.Integer.MIN_VALUE, coverFile);
                    displayItems.add(photoItem);
            }
        } else {
            PhotoItem root = new PhotoItem(0, 0, 0, java.lang.Integer.MIN_VALUE,
                    java.lang.Integer.MIN_VALUE);
            displayItems.add(root);
        }

        for (PhotoItem p : (ArrayList<PhotoItem>) displayItems) {

        }
        // Level 5 builds the list but pushes nothing and sends no request. Any other level pushes
        // a page with viewType -1 and asks JumpToLevelAndListRequest to fill it, naming the page
        // by the id pushPage returned.
        if (levelIndex != 5) {
            PageItem empty = new PageItem(-1, 0, displayItems, breadcrumb);
            int newViewCode = AppState.pushPage(empty);
            new JumpToLevelAndListRequest(getApplicationContext(), newViewCode, levelIndex).send();
        }
        return 5;
    }

    // Switch to another sort mode and show its page stack.
    private void changeSortMode(int target) {
        // Does nothing when target is already the current sort mode. Otherwise both search lists
        // are regenerated, the current page stack is emptied, and what is shown comes from the
        // stack stored for target in AppState.stacks.
        AppState uiCache = AppState.getInstance();

        if (target != uiCache.getSortMode()) {
            uiCache.setSortMode(target);

            new GenerateTimeSearchListRequest(getApplicationContext()).send();
            new GenerateListForSearchRequest(getApplicationContext()).send();

            Stack navStack = AppState.getPageStack();
            // Pops every page of the current stack one at a time until it is empty.
            while (navStack.size() > 0) {
                navStack.pop();
            }

            Stack targetStack = (Stack) AppState.stacks.get(target);
            // A top page of the target stack that is flagged for reload triggers popPage rather
            // than being redrawn as it stands.
            if (!targetStack.empty() && ((PageItem) targetStack.peek()).multiSelect) {
                AppState.popPage();
            }

            // An empty target stack gets a fresh root page through openFolder. Otherwise its top
            // page is redrawn without new requests.
            if (targetStack.empty()) {
                openFolder(-1, -1);
            } else {
                refreshGrid();
            }
        }
    }

    // Mark every page of every navigation stack for reload.
    public static void markAllDirty() {
        // Pages are only flagged here. They reload later, when goBack, onCreate or changeSortMode
        // finds multiSelect (the reload flag) set.
        for (int k = 0; k < AppState.getPageStack().size(); k++) {
            ((PageItem) AppState.getPageStack().get(k)).multiSelect = true;
        }

        // Also flags every page of each stored per-sort-mode stack, so pages not on screen reload
        // when their stack is shown again.
        for (Stack s : (ArrayList<Stack>) AppState.stacks) {
            for (int x = 0; x < s.size(); x++) {
                ((PageItem) s.get(x)).multiSelect = true;
            }
        }
    }

    private void setLongClickListener() {
        gridView.setOnItemLongClickListener(new GalleryItemLongClickListener(this));
    }

    // Determine the page mode, push a fresh root page onto the navigation stack
    // and request its contents.
    final void pushCurrentView() {
        // Maps page mode to a level and a request kind. Modes 0, 1 and 2 map to the same level
        // number, 3 to level 7, 4 to level 8, and 5 to level 2 with modeCode 1. An unknown mode
        // falls back to level 0 with modeCode 0.
        int levelIndex = 0, modeCode = 0;
        AppState uiCache = AppState.getInstance();
        int sizeFactor = uiCache.getPageMode();
        switch (sizeFactor) {
            case 0:
                levelIndex = 0;
                modeCode = 0;
                break;
            case 1:
                levelIndex = 1;
                modeCode = 0;
                break;
            case 2:
                levelIndex = 2;
                modeCode = 0;
                break;
            case 3:
                levelIndex = 7;
                modeCode = 0;
                break;
            case 4:
                levelIndex = 8;
                modeCode = 0;
                break;
            case 5:
                levelIndex = 2;
                modeCode = 1;
                break;
            default:
                break;
        }

        PhotoItem root = new PhotoItem();
        ArrayList singleItems = new ArrayList();
        // Only page mode 5 marks its root item with beScenic = 1.
        if (sizeFactor == 5) {
            root.beScenic = 1;
        }
        singleItems.add(root);
        ArrayList breadcrumb = new ArrayList();
        for (int i = 0; i < 3; i++) {
            breadcrumb.add("");
        }

        PageItem rootEntry = new PageItem(levelIndex, 0, singleItems, breadcrumb);
        int pageId = AppState.pushPage(rootEntry);
        // modeCode 1, reached only from page mode 5, gives the page viewType -1 and fills it with
        // JumpToLevelAndListRequest. Every other mode fills it with CalListForLevelRequest for the
        // new page id.
        if (modeCode != 0) {
            rootEntry.viewType = -1;
            new JumpToLevelAndListRequest(getApplicationContext(), pageId, levelIndex).send();
        } else {
            new CalListForLevelRequest(getApplicationContext(), pageId).send();
        }
    }

    /**
     * Pops one page, but never the last one, so with two or more pages the parent becomes the top.
     * An empty stack first gets a root page so the peek below has something to read. The new top
     * page is reloaded when flagged and otherwise only redrawn.
     */
    private void goBack() {
        Stack navStack = AppState.getPageStack();
        if (navStack.size() > 1) {
            AppState.popPage();
        }

        if (navStack.empty()) {
            buildItemsForMode(-1, -1);
        }

        if (((PageItem) navStack.peek()).multiSelect) {
            reopenCurrent();
        } else {
            refreshGrid();
        }
    }

    // Re-check whether the tutorial info button should be displayed and update
    // the sync progress indicator.
    final void refreshMenu() {
        // The info button is hidden when the cb_infobutton preference is true and shown when it is
        // false or unset.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean showInfoButton = prefs.getBoolean("cb_infobutton", false);
        if (mainMenu == null) {
            Toast.makeText(this, "mainMenu null", Toast.LENGTH_SHORT).show();
        }
        if (mainMenu != null) {
            MenuItem infoItem = mainMenu.findItem(R.id.info);
            if (infoItem != null) {

                if (showInfoButton) {
                    infoItem.setVisible(false);
                } else {
                    infoItem.setVisible(true);
                }
            }

            // set sync progress bar
            for (int i = 0; i < mainMenu.size(); i++) {
                AppState uiCache = AppState.getInstance();
                if (mainMenu.getItem(i).getItemId() == R.id.sync) {
                    if (uiCache.isSyncRunning()) {
                        ProgressBar progressbar;
                        if (mainMenu.getItem(i).getActionView() != null) {
                            progressbar = (ProgressBar) mainMenu.getItem(i).getActionView();
                        } else {
                            mainMenu.getItem(i).setActionView(R.layout.progressbar);
                            progressbar = (ProgressBar) mainMenu.getItem(i).getActionView();
                        }

                    } else if (!uiCache.isSyncRunning()) {
                        if (mainMenu.getItem(i) != null) {
                            mainMenu.getItem(i).setActionView(null);
                        }
                    }
                }

            }
        }
    }

    /**
     * Leaves album pick mode and returns to the parent page through goBack.
     */
    private void exitEditMode() {
        AppState uiCache = AppState.getInstance();
        AppState.albumPickMode = false;
        goBack();
    }

    // add tutorial hints
    final void addTutorialHints() {

        // pos always equals headerItems.size() after each add, so get(pos - 1) is the TrackListPopup just
        // added.
        int pos = headerItems.size();

        // display hints for navigation drawer
        if (!AppState.getInstance().isMultiSelect()) {
            headerItems.add(new TrackListPopup(this));
            pos++;
            String track1 = getString(R.string.searchpanel1);
            String track2 = getString(R.string.searchpanel2);

            ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track1);
            ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track2);
            ((TrackListPopup) headerItems.get(pos - 1)).show(dragIndicator);
        }
        // add hint for overflow button
        String overflowHint = getString(R.string.accessibility_overflow);
        // The overflow-button hint is handed to AddMoreButtonRunnable and posted on the window's
        // decor view with a 100 ms delay. The other hints are shown immediately.
        final ViewGroup actionBarView = (ViewGroup) getWindow().getDecorView();
        actionBarView.postDelayed(new AddMoreButtonRunnable(this, actionBarView, overflowHint), 100);
        // display hints for menu items
        AppState uiCache = AppState.getInstance();
        // Mode index 1 shows hints for the camera, sync, select and logout items. Any other index
        // shows hints for add-to-album and delete. Each hint is added only when findViewById
        // returns a view for that item.
        switch (AppState.modeIndex) {
            case 1:
                // hint for camera menuitem
                View menuView = findViewById(R.id.camera);
                if (menuView != null) {
                    headerItems.add(new TrackListPopup(this));
                    pos++;
                    String track1 = getString(R.string.takepicture1);
                    String track2 = getString(R.string.takepicture2);
                    ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track1);
                    ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track2);
                    ((TrackListPopup) headerItems.get(pos - 1)).show(menuView);
                }

                // hint for sync menuitem
                View menuSync = findViewById(R.id.sync);
                if (menuSync != null) {
                    headerItems.add(new TrackListPopup(this));
                    pos++;
                    String track3 = "Sync";
                    String track4 = "Data";
                    ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track3);
                    ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track4);
                    ((TrackListPopup) headerItems.get(pos - 1)).show(menuSync);
                }

                // hint for select menuitem
                View temp = findViewById(R.id.selectItem);
                if (temp != null) {
                    headerItems.add(new TrackListPopup(this));
                    pos++;
                    String track5 = getString(R.string.selectitem1);
                    String track6 = getString(R.string.selectitem2);
                    ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track5);
                    ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track6);
                    ((TrackListPopup) headerItems.get(pos - 1)).show(temp);
                }

                // hint for logout menuitem
                View menuExit = findViewById(R.id.logout);
                if (menuExit != null) {
                    headerItems.add(new TrackListPopup(this));
                    pos++;
                    String track1 = "Logout";
                    ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track1);
                    ((TrackListPopup) headerItems.get(pos - 1)).show(menuExit);
                }
                break;

            default:
                // hint for add to album menuitem
                View addtoAlbum = findViewById(R.id.addAlbum);
                if (addtoAlbum != null) {
                    headerItems.add(new TrackListPopup(this));
                    pos++;
                    String track1 = getString(R.string.removefromalbum1);
                    String track2 = getString(R.string.removefromalbum2);
                    String track3 = getString(R.string.removefromalbum3);
                    String track4 = getString(R.string.addtoalbum1);
                    String track5 = getString(R.string.addtoalbum2);
                    String track6 = getString(R.string.addtoalbum3);
                    // The remove-from-album text is used when the top page has viewType 8 or its
                    // first album item has a non-empty albumName. Otherwise the add-to-album text
                    // is shown.
                    if ((((PageItem) AppState.getPageStack().peek()).viewType == 8)
                            || !((PhotoItem) ((PageItem) AppState.getPageStack().peek()).albumItems
                                    .get(0)).albumName.isEmpty()) {
                        ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track1);
                        ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track2);
                        ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track3);
                        ((TrackListPopup) headerItems.get(pos - 1)).show(addtoAlbum);
                    } else {
                        ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track4);
                        ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track5);
                        ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track6);
                        ((TrackListPopup) headerItems.get(pos - 1)).show(addtoAlbum);
                    }
                }

                // hint for delete menuitem
                View deleteItem = findViewById(R.id.delete);
                if (deleteItem != null) {
                    headerItems.add(new TrackListPopup(this));
                    pos++;
                    String track1 = getString(R.string.delete);
                    ((TrackListPopup) headerItems.get(pos - 1)).addTrack(track1);
                    ((TrackListPopup) headerItems.get(pos - 1)).show(deleteItem);

                }
                break;
        }

    }

    /**
     * Rebuilds groupNames from string resources in a fixed order: year, month, event, individual,
     * album, scenic. loadGroupChildren keys its map on these strings, so this must run first.
     */
    private void loadGroupNames() {

        groupNames = new ArrayList();
        String GroupName1 = getApplicationContext().getResources().getString(R.string.byyeargroup);
        String GroupName2 = getApplicationContext().getResources().getString(R.string.bymonthgroup);
        String GroupName3 = getApplicationContext().getResources().getString(R.string.byeventgroup);
        String GroupName4 = getApplicationContext().getResources().getString(R.string.byindigroup);
        String GroupName5 = getApplicationContext().getResources().getString(R.string.byalbumgroup);
        String GroupName6 = getApplicationContext().getResources().getString(
                R.string.byscenicgroup);

        groupNames.add(GroupName1);
        groupNames.add(GroupName2);
        groupNames.add(GroupName3);
        groupNames.add(GroupName4);
        groupNames.add(GroupName5);
        groupNames.add(GroupName6);
    }

    private void loadGroupChildren() {
        groupChildren = new LinkedHashMap();
        // Walks the group names in order, so the LinkedHashMap keeps the same order as groupNames.
        // Only the event and individual groups get the three go-to entries (year, month, day). All
        // other groups map to an empty list.
        for (String group : (List<String>) groupNames) {
            String GroupName4 = getApplicationContext().getResources().getString(
                    R.string.byindigroup);
            String GroupName3 = getApplicationContext().getResources().getString(
                    R.string.byeventgroup);
            String GroupName1 = getApplicationContext().getResources().getString(R.string.GoToYear);
            String GroupName2 = getApplicationContext().getResources()
                    .getString(R.string.GoToMonth);
            String GroupName3_1 = getApplicationContext().getResources().getString(R.string.GoToDay);
            List children2 = new ArrayList();
            // Groups are matched by string equality against the same resources loadGroupNames
            // used, so the two methods stay in step when the strings change.
            if (group.equals(GroupName3) || group.equals(GroupName4)) {
                children2.add(GroupName1);
                children2.add(GroupName2);
                children2.add(GroupName3_1);
                // set the UI current filter text
                AppState uiCache = AppState.getInstance();
                uiCache.setG("-");
                uiCache.setH("-");

            }
            groupChildren.put(group, children2);
        }
    }

    public SearchExpandableAdapter getDrawerAdapter() {
        return drawerAdapter;
    }

    public void setSelectedList(ArrayList selectedList) {
        this.selectedList = selectedList;
    }

    public RelativeLayout getExpandImageLayout() {
        return expandImageLayout;
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    // get drawerLayout
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    // get PhotoGridAdapter
    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    public GridView getGridView() {
        return gridView;
    }

    /**
     * Returns AppState's current page stack, which is not a field of this activity.
     */
    public Stack getViewStack() {
        return AppState.getPageStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 is handled whatever the result code. Code 1 enters the switch only with
        // RESULT_OK, but no case handles it. Codes 5, 6 and 7 are handled in the branches below.
        if (((resultCode == RESULT_OK) && (requestCode == 1)) || (requestCode == 0)) {
            switch (requestCode) {
                // Code 0 is the request code launchCamera uses to start the camera.
                case 0:
                    // refresh app interface
                    needsRefresh = true;

                    PhotoDatabase db = PhotoDatabase.getInstance(getApplicationContext());

                    ArrayList tcmTasks = new ArrayList();
                    // Tasks with status 2 and with status 3 are read together while holding the
                    // database object's lock. Code synchronizing on the same instance therefore
                    // cannot interleave between the two reads.
                    synchronized (db) {
                        ArrayList tempTasks = db.getMapsByStatus(AppState.getInstance()
                                .getUserName(), 2);
                        ArrayList tempTasks2 = db.getMapsByStatus(AppState.getInstance()
                                .getUserName(), 3);
                        tcmTasks.addAll(tempTasks);
                        tcmTasks.addAll(tempTasks2);
                    }

                    // Only the first pending task runs per camera return. Its LocalPath,
                    // TakenTime, SourceMemo and autoID go to TcmExtractTask with the raw svm
                    // resource text. autoID must be a decimal string, or Long.valueOf throws
                    // NumberFormatException.
                    if (tcmTasks.size() > 0) {
                        HashMap tTask = (HashMap) tcmTasks.get(0);
                        String sv_string = RawResourceReader.readRawResource(
                                getApplicationContext(), R.raw.svm);
                        TcmExtractTask async = new TcmExtractTask(getApplicationContext(),
                                sv_string, (String) tTask.get("LocalPath"),
                                (String) tTask.get("TakenTime"), (String) tTask.get("SourceMemo"),
                                Long.valueOf((String) tTask.get("autoID")));

                        async.execute();
                    }

                    // invoke photo grouping task
                    try {
                        AppState uiCache = AppState.getInstance();
                        String tcmdbPath = SyncUtils.getPhotoDirectory(SyncUtils.getSecretHash(),
                                uiCache.getUserName());

                        PhotoGroupingTask task10 = new PhotoGroupingTask(getApplicationContext(),
                                uiCache.getUserName(), uiCache.getUserName(), tcmdbPath);
                        task10.execute();
                    } catch (Exception e) {
                    }

                    // Address resolve task
                    if (NetworkState.getState(getApplicationContext()) != NetworkState.NONE) {
                        AddressResolveTask geoParsingTask = new AddressResolveTask(
                                getApplicationContext(), new ArrayList());
                        geoParsingTask.execute(new String[0]);
                    }

                    // invoke sync task
                    if (CloudUtils.createCloudService() != null) {
                        if (CloudUtils.createCloudService().isRunning()) {
                            new ShareContext(CloudUtils.createCloudService(),
                                    RecordStore.getInstance(getApplicationContext()),
                                    PhotoHandler.getInstance(), FileType.PHOTO)
                                    .execute(new ArrayList[] { new ArrayList() });
                        }
                    }

                    AppState.getInstance().getSortMode();

                    // Updates the sync indicator in the menu to match the current sync state.
                    refreshMenu();

                    break;

            }

        } else if (requestCode == 5) {

            // Code 5 with RESULT_OK enters selection mode. It swaps in a fresh action menu with
            // sync and deleteDb hidden, switches to sort mode 2 and starts the sync tasks. Any
            // other result leaves selection mode, restores the menu, switches to sort mode 0 and
            // reattaches the grid adapter. Both paths regenerate the search list afterwards.
            MenuInflater inflater = getMenuInflater();
            AppState uiCache = AppState.getInstance();
            if (resultCode == RESULT_OK) {

                selectMode = true;
                AppState.flagThree = true;
                if (mainMenu != null) {
                    mainMenu.clear();
                    inflater.inflate(R.menu.activity_main_actions, mainMenu);
                    MenuItem sync = mainMenu.findItem(R.id.sync);
                    if (sync != null) {
                        sync.setVisible(false);
                    }
                    MenuItem deleteDb = mainMenu.findItem(R.id.deleteDb);
                    if (deleteDb != null) {
                        deleteDb.setVisible(false);
                    }
                }
                // this is for updating the actionbar
                changeSortMode(2);

                SyncUtils.startSyncTasks();
            }

            else {
                selectMode = false;
                AppState.flagThree = false;
                if (mainMenu != null) {
                    mainMenu.clear();
                    inflater.inflate(R.menu.activity_main_actions, mainMenu);
                }
                // this is for updating the actionbar
                changeSortMode(0);
                gridView.setAdapter(photoAdapter);
            }
            // update list
            new GenerateListForSearchRequest(getApplicationContext()).send();

        } else if (requestCode == 6) {

            // Code 6 marks the move finished whatever the result. Only RESULT_OK resets selection
            // state and returns to sort mode 0, but reopenCurrent reloads the top page in both
            // cases.
            moveFinished = true;
            if (resultCode == RESULT_OK) {

                MenuInflater inflater = getMenuInflater();
                AppState uiCache = AppState.getInstance();

                pendingReload = false;
                uiCache.setFlagV(false);

                selectMode = false;
                AppState.flagThree = false;
                if (mainMenu != null) {
                    mainMenu.clear();
                    inflater.inflate(R.menu.activity_main_actions, mainMenu);
                }

                changeSortMode(0);

                gridView.setAdapter(photoAdapter);

                // update list
                new GenerateListForSearchRequest(getApplicationContext()).send();
            }

            reopenCurrent();

        } else if (requestCode == 7) {

            // Code 7 deletes every temporary share file listed in AppState that still exists. The
            // list itself is not changed.
            deleteDone = true;

            ArrayList tempShareFiles = AppState.getInstance().getTempShareFiles();

            if (tempShareFiles.size() > 0) {
                Iterator it = tempShareFiles.iterator();
                while (it.hasNext()) {
                    String path = (String) it.next();

                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The photo view cache is released before any navigation decision.
        PhotoGridView.releaseCache();
        int m = ((PageItem) AppState.getPageStack().peek()).viewType;

        // A menu holding exactly one item is replaced by the full action menu, and the back press
        // goes no further. Otherwise a top page with viewType 0 finishes the activity, and any
        // other page goes back one level.
        if (mainMenu.size() == 1) {
            mainMenu.clear();
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_main_actions, mainMenu);
        } else {
            switch (m) {
                case 0:
                    finish();
                    break;
                default:
                    exitEditMode();
                    break;
            }
        }

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears ViewConfiguration's private sHasPermanentMenuKey flag by reflection, so the
        // action bar shows its overflow button even on devices with a hardware menu key. If the
        // field is missing or inaccessible, the exception is ignored and startup continues.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {

        }

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // store the referenced gallery to entity to database interface
        DBOperation.setGallery(this);

        // initialize app
        AppInitializer.getInstance(getApplicationContext());
        AppState uiCache = AppState.getInstance();
        AccountStore accountStore = AccountStore.getInstance(this);
        // Entries of the logged-in record used below: index 0 user name, 1 email id, 3 normal
        // hashed password, 7 login email, 8 login hashed password.
        String[] loggedInfo = accountStore.getLoggedInUsers();

        // An empty login hashed password sends the user to LoginActivity and finishes the other
        // activities and this one. None of the gallery setup in the else branch runs in that case.
        if (loggedInfo[8].equals("")) {
            uiCache.setLoginHashedPassword(loggedInfo[8]);
            uiCache.setEmailId(loggedInfo[1]);
            uiCache.setLoginEmail(loggedInfo[7]);

            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
            new ActivityFinisher().finishAll(this);
            this.finish();
        } else {
            uiCache.setUserName(loggedInfo[0]);
            uiCache.setLoginHashedPassword(loggedInfo[8]);
            uiCache.setNormalHashedPassword(loggedInfo[3]);
            uiCache.setLoginEmail(loggedInfo[7]);
            uiCache.setEmailId(loggedInfo[1]);

            // The sort mode is reset to 2 on each create, before any page is chosen.
            uiCache.setSortMode(2);

            final String owner = loggedInfo[0];
            this.userEmail = loggedInfo[7];
            // Instantiate settings table here
            accountStore.createDefaultSettingsTable(owner);
            this.loadPreferences();

            // after successful login
            browseMode = true;

            setContentView(R.layout.activity_gallery);

            actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            rootLayout = (ViewGroup) findViewById(R.id.relative);
            gridView = (GridView) findViewById(R.id.gridview);
            expandImageLayout = (RelativeLayout) findViewById(R.id.expand_image);
            uiCache.drawable = getResources().getDrawable(R.drawable.new_album);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            GalleryDrawerToggle drawerToggle = new GalleryDrawerToggle(this, this, drawerLayout,
                    R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.setDrawerListener(drawerToggle);
            // All photo folders live under one base folder on external storage. Thumbnails and
            // full-resolution files get one subfolder per owner, which is created further down if
            // missing.
            baseFolder = Environment.getExternalStorageDirectory().toString() + "/" + "BICDroidFolder";
            userId = owner;

            // These three requests are sent before the drawer is built, so the album and search
            // lists start loading early.
            new GetAllAlbumNameRequest(getApplicationContext()).send();

            new GenerateTimeSearchListRequest(getApplicationContext()).send();

            new GenerateListForSearchRequest(getApplicationContext()).send();

            // Names must load before children, and both before the SearchExpandableAdapter that takes them.
            loadGroupNames();
            loadGroupChildren();

            drawerList = (ExpandableListView) findViewById(R.id.left_drawer);

            // The group indicator is found in two steps: the theme's expandableListViewStyle gives
            // a style resource, and that style's groupIndicator attribute gives the drawable.
            TypedArray groupStyle = getApplicationContext().getTheme().obtainStyledAttributes(
                    new int[] {
                        android.R.attr.expandableListViewStyle
                    });
            TypedArray styledAttributes2 = getApplicationContext().getTheme().obtainStyledAttributes(
                    groupStyle.getResourceId(0, 0), new int[] {
                        android.R.attr.groupIndicator
                    });
            drawerList.setGroupIndicator(styledAttributes2.getDrawable(0));

            drawerAdapter = new SearchExpandableAdapter(this, groupNames, groupChildren);

            // header ui
            Button btnFilter = new Button(getApplicationContext());
            btnFilter.setText(R.string.StartSearch);

            btnFilter.setBackgroundColor(android.R.color.holo_orange_dark);

            btnFilter.setOnClickListener(new SearchClickListener(this));

            Button btnResetFilter = new Button(getApplicationContext());
            btnResetFilter.setText(R.string.Clear);

            btnResetFilter.setBackgroundColor(android.R.color.holo_orange_dark);

            btnResetFilter.setOnClickListener(new FilterResetClickListener(this));

            // The Browse and Search buttons sit side by side in a header above the drawer's
            // groups. Each click listener gets both buttons and the two filter buttons so it can
            // restyle them.
            LinearLayout btnLayout = new LinearLayout(getApplicationContext());
            btnLayout.setOrientation(LinearLayout.HORIZONTAL);
            btnLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            final Button browseButton = new Button(getApplicationContext());
            browseButton.setText(R.string.browse);
            browseButton.setBackgroundColor(android.R.color.holo_orange_dark);

            final Button searchButton = new Button(getApplicationContext());
            searchButton.setText(R.string.search);
            searchButton.setBackgroundColor(0XFFFFA000);

            browseButton.setOnClickListener(new EditModeOffClickListener(this, browseButton,
                    searchButton, btnFilter, btnResetFilter, styledAttributes2));
            searchButton.setOnClickListener(new EditModeOnClickListener(this, searchButton,
                    browseButton, btnFilter, btnResetFilter));
            btnLayout.addView(browseButton);
            btnLayout.addView(searchButton);

            // The header is added before setAdapter. Older Android versions require ListView
            // headers to be added before an adapter is set.
            drawerList.addHeaderView(btnLayout);

            drawerList.setAdapter(drawerAdapter);

            drawerList.setOnGroupExpandListener(new GroupExpandListener2(this));

            dragIndicator = (Button) findViewById(R.id.drag_indicator);
            Drawable d = dragIndicator.getResources().getDrawable(R.drawable.drag_indicator);
            // An alpha of 170 out of 255 draws the drag indicator partly transparent.
            d.setAlpha(170);
            dragIndicator.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            dragIndicator.setOnClickListener(new DrawerOpenClickListener(this));

            File photoFolder = new File(baseFolder);
            if (!photoFolder.isDirectory()) {
                photoFolder.mkdirs();
            }

            File thumbFolder = new File(baseFolder + "/thumb/" + owner);
            if (!thumbFolder.isDirectory()) {
                thumbFolder.mkdirs();
            }

            File detailFolder = new File(baseFolder + "/fullResolution/" + owner);
            if (!detailFolder.isDirectory()) {
                detailFolder.mkdirs();
            }

            thumbPaths = uiCache.getPhotoIds();
            fullPaths = uiCache.getPhotoPaths();
            tagList = uiCache.getTempShareFiles();
            photoMap = uiCache.getTableZ();

            // thumbSize and photoWidth come from AppState's maximum photo count and view mode.
            // photoWidth also selects the label and value passed to the adapter.
            thumbSize = uiCache.getMaximumPhotos();
            photoWidth = uiCache.getPhotoViewMode();

            multiSelect = uiCache.isMultiSelect();

            photoAdapter = new PhotoGridAdapter(this, R.layout.photo_grid_item, photoList, photoTags,
                    photoMap, thumbSize, photoWidth, uiCache.getLString(photoWidth),
                    uiCache.getMValue(photoWidth));
            gridView.setAdapter(photoAdapter);
            gridView.setVerticalScrollBarEnabled(false);

            // Marker pages with viewType -2, pushed by onStop, are dropped before deciding what to
            // show.
            while (!AppState.getPageStack().isEmpty()
                    && ((PageItem) AppState.getPageStack().peek()).viewType == -2) {
                AppState.popPage();
            }

            // An empty stack gets a root page, a top page flagged for reload is rebuilt, and any
            // other top page is redrawn as it is.
            if (AppState.getPageStack().empty()) {
                openFolder(-1, -1);
            } else if (((PageItem) AppState.getPageStack().peek()).multiSelect) {
                reopenCurrent();
            } else {
                refreshGrid();
            }

            // Multi-select uses the modal multiple-choice mode with SelectionModeListener.
            // Otherwise the grid has no choice mode and long clicks go to
            // GalleryItemLongClickListener.
            if (multiSelect) {
                gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                gridView.setMultiChoiceModeListener(new SelectionModeListener(this));
            } else {
                gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
                setLongClickListener();
            }
            firstVisible = gridView.getFirstVisiblePosition();

            Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            gridView.setAnimation(fadeIn);
            fadeIn.start();

            gridView.setOnScrollListener(new GalleryScrollListener(this));

            gridView.setOnTouchListener(new SwipeStartTouchListener(this));

            gridView.setOnItemClickListener(new GalleryItemClickListener(this));
        }

        // Sits outside the login branch, so it also runs after a redirect to login whenever some
        // network is available.
        if (NetworkState.getState(getApplicationContext()) != NetworkState.NONE) {

            AddressResolveTask geoParsingTask = new AddressResolveTask(getApplicationContext(),
                    new ArrayList());
            geoParsingTask.execute(new String[0]);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_main_actions, menu);
        // Kept in the static mainMenu so that handlers elsewhere in the class can clear and
        // re-inflate it.
        mainMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed only while it still has a window.
        if (progressDialog != null) {
            if (progressDialog.getWindow() != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {

        // The first call returns true and does nothing else. Later calls act on itemId.
        if (skipNavigation) {
            skipNavigation = false;
            return true;
        }

        MenuInflater inflater = getMenuInflater();
        AppState uiCache = AppState.getInstance();

        // Item 3 switches to sort mode 3. Item 0 switches to sort mode 0 and refreshes the search
        // list and the drawer. Both reset the menu and reattach the grid adapter. Item 2 only
        // calls setFlagV(false) and clears browseMode, and other ids do nothing.
        switch ((int) itemId) {
            case 3:
                uiCache.setFlagV(false);
                AppState.flagThree = false;
                mainMenu.clear();
                inflater.inflate(R.menu.activity_main_actions, mainMenu);
                changeSortMode(3);

                gridView.setAdapter(photoAdapter);
                break;
            case 0:
                uiCache.setFlagV(false);
                AppState.flagThree = false;
                mainMenu.clear();
                inflater.inflate(R.menu.activity_main_actions, mainMenu);

                changeSortMode(0);

                new GenerateListForSearchRequest(getApplicationContext()).send();

                getDrawerAdapter().notifyDataSetChanged();

                gridView.setAdapter(photoAdapter);
                break;

            case 2:
                uiCache.setFlagV(false);
                browseMode = false;
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final AppState uiCache = AppState.getInstance();

        switch (item.getItemId()) {

            // NavUtils navigates to the parent activity declared for this activity.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;

            case R.id.camera:
                launchCamera();
                return true;

            // When a sync is already running the user is told so. The sync indicator is refreshed
            // either way.
            case R.id.sync:
                Intent intent = new Intent(this, GalleryActivity.class);
                PendingIntent.getActivity(this, 0, intent, 0);
                if (uiCache.isSyncRunning()) {
                    Toast.makeText(this, "Sync is running!", Toast.LENGTH_SHORT).show();
                }
                refreshMenu();

                return true;

            case R.id.logout:
                return true;
            case R.id.info:
                // Toggles the tutorial hints: the first press shows them and sets hintsShown, the
                // next press dismisses them and clears it.
                if (!uiCache.isHintsShown()) {
                    uiCache.setHintsShown(true);
                    addTutorialHints();
                } else {
                    uiCache.setHintsShown(false);
                    clearHints();
                }

                return true;

            case R.id.selectItem:
                // Turns on multi-select, stores the top page's group header count with setAoList,
                // and puts the grid into modal multiple-choice mode.
                multiSelect = true;
                uiCache.setMultiSelect(multiSelect);

                uiCache.setAoList(((PageItem) AppState.getPageStack().peek()).groupHeaders.size());

                gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                gridView.setMultiChoiceModeListener(new SelectionModeListener(this));

                gridView.setItemChecked(-1, true);

                return true;

            case R.id.deleteDb:
                return true;

            // Restores the full menu and adds the collected selectedItems to the album whose name
            // AppState holds as its description. It then replaces the current page with a fresh
            // page-mode-4 root, which pushCurrentView maps to level 8.
            case R.id.doneButton:

                mainMenu.clear();
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.activity_main_actions, mainMenu);
                AppState.albumPickMode = false;
                String addtoAlbumName = uiCache.getDescription();
                // do actual add to album operation
                new AddToAlbumRequest(getApplicationContext(), selectedItems, addtoAlbumName)
                        .send();

                // Goto next level in UI
                AppState.popPage();
                uiCache.setPageMode(4);
                pushCurrentView();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hint popups are dismissed on pause, but hintsShown stays true. The next info press
        // therefore hides rather than shows.
        if (AppState.getInstance().isHintsShown()) {
            clearHints();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final AppState uiCache = AppState.getInstance();
        // Two delayed runnables are posted, at 800 ms and 1000 ms, on a Handler bound to the
        // calling thread's looper. onResume runs on the main thread.
        new Handler().postDelayed(new RefreshIfReadyRunnable(this, uiCache), 800);

        if (drawerAdapter != null) {
            drawerAdapter.notifyDataSetChanged();
        }

        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

        new Handler().postDelayed(new GalleryUpdateRunnable(this), 1000);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this activity with PhotoHandler and PhotoGroupingTask while it is started.
        // onStop sets both back to null.
        PhotoHandler.galleryActivity = this;
        PhotoGroupingTask.currentActivity = this;
        while (!AppState.getPageStack().isEmpty()
                && ((PageItem) AppState.getPageStack().peek()).viewType == -2) {
            AppState.getPageStack().pop();
        }

        if (AppState.getPageStack().isEmpty()) {
            // With levelIndex -1 the month argument is never read, so 0 here behaves the same as
            // -1.
            openFolder(-1, 0);
        } else if (needsRefresh) {
            reopenCurrent();
        } else {
            refreshGrid();
        }
        // A grouping task is started on every start. Any exception while preparing it is ignored.
        try {
            // invoke photo grouping task
            AppState uiCache = AppState.getInstance();
            String tcmdbPath = SyncUtils.getPhotoDirectory(SyncUtils.getSecretHash(), uiCache
                    .getUserName());

            PhotoGroupingTask task10 = new PhotoGroupingTask(getApplicationContext(), uiCache
                    .getUserName(), uiCache.getUserName(), tcmdbPath);
            task10.execute();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onStop() {

        super.onStop();
        PhotoGroupingTask.currentActivity = null;
        PhotoHandler.galleryActivity = null;

        // Pushes a viewType -2 marker page, which onCreate and onStart pop later. The marker is
        // pushed before refreshGrid, so the grid is laid out from it.
        AppState.pushPage(new PageItem(-2, 0));
        refreshGrid();
        needsRefresh = false;
    }

    // Ask the runtime to free memory when the system requests a trim.
    @Override
    public void onTrimMemory(int level) {
        // Requests a garbage collection and finalization pass whatever the trim level.
        super.onTrimMemory(level);
        System.gc();
        System.runFinalization();
    }

    /**
     * Lays out the grid from the top page, so the stack must not be empty. The adapter is
     * configured with the page's viewType, group header count and group paths, then loaded with
     * the page. The adapter then reports the column count and column width that are applied to the
     * grid.
     */
    public void refreshGrid() {

        Stack navStack = AppState.getPageStack();
        photoAdapter.configureLayout(((PageItem) navStack.peek()).viewType,
                ((PageItem) navStack.peek()).groupHeaders.size(),
                ((PageItem) navStack.peek()).groupPaths);
        photoAdapter.loadData((PageItem) navStack.peek());
        AppState uiCache = AppState.getInstance();

        // In album pick mode the grid's choice mode is switched off.
        if (AppState.albumPickMode) {
            gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        }

        uiCache.setAoList(((PageItem) navStack.peek()).groupHeaders.size());

        int runtimeColumns = photoAdapter.getColumnCount();

        int runtimeWidth = photoAdapter.getRowWidth();

        gridView.setNumColumns(runtimeColumns);
        gridView.setColumnWidth(runtimeWidth);

        photoAdapter.notifyDataSetChanged();

        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        gridView.setAnimation(fadeIn);
        fadeIn.start();

    }

    /**
     * Reloads the adapter's data from the top page without relayout and without
     * notifyDataSetChanged.
     */
    public void refreshTopAdapter() {

        Stack navStack = AppState.getPageStack();
        photoAdapter.loadData((PageItem) navStack.peek());

    }

    /**
     * Rebuilds the top page and returns at once when its viewType is -1. Otherwise every page is
     * flagged for reload, and the top page is replaced by a new PageItem with the same viewType,
     * scroll position, items and breadcrumb. The list, time-search, search and album-name requests
     * are then sent.
     */
    public void reopenCurrent() {
        Stack navStack = AppState.getPageStack();
        int m = ((PageItem) navStack.peek()).viewType;

        if (m == -1) {
            return;
        }

        AppState uiCache = AppState.getInstance();

        markAllDirty();

        if (navStack.empty()) {
            buildItemsForMode(-1, -1);
        } else {
            int targetViewType = ((PageItem) navStack.peek()).viewType;
            int targetItem = ((PageItem) navStack.peek()).scrollPos;

            ArrayList mItems = ((PageItem) navStack.peek()).albumItems;

            ArrayList mBreadCrumb = ((PageItem) navStack.peek()).breadcrumb;

            PageItem addPage = new PageItem(targetViewType, targetItem, mItems, mBreadCrumb);
            AppState.popPage();

            int newViewCode = AppState.pushPage(addPage);

            new CalListForLevelRequest(getApplicationContext(), newViewCode).send();
            new GenerateTimeSearchListRequest(getApplicationContext()).send();
            new GenerateListForSearchRequest(getApplicationContext()).send();
            new GetAllAlbumNameRequest(getApplicationContext()).send();

        }

        // Ends by calling setFlagV(false) and marking sync as not running, unless the early return
        // was taken.
        uiCache.setFlagV(false);
        uiCache.setSyncRunning(false);
    }

    protected void launchCamera() {
        AppState uiCache = AppState.getInstance();
        uiCache.getSortMode();

        // The camera opens only when a stored AES key exists for the secret hash and the current
        // user. Otherwise the call does nothing.
        boolean isLogin = DatabaseHelper.hasAesKey(getApplicationContext(),
                SyncUtils.getSecretHash(), AppState.getInstance().getUserName());

        if (isLogin) {

            Intent intent = new Intent(getApplicationContext(), AndroidCameraActivity.class);
            intent.putExtra("VFNAME", SyncUtils.getSecretHash());
            intent.putExtra("OWNER", uiCache.getUserName());
            ArrayList queryIds = new ArrayList();
            // QREPLYID carries the single value -1 and ActionCodeKey is 1. Request code 0 routes
            // the result to the camera branch of onActivityResult.
            queryIds.add(-1);
            intent.putIntegerArrayListExtra("QREPLYID", queryIds);
            intent.putExtra("ActionCodeKey", 1);
            startActivityForResult(intent, 0);
        }

    }

    /**
     * Copies four preferences into AppState. The warningpreference default of true is what lets
     * checkConnection accept Wi-Fi before that setting has ever been saved.
     */
    public void loadPreferences() {
        AppState uiCache = AppState.getInstance();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        uiCache.setFlagA(preferences.getBoolean("checkbox_preference", false));
        AppState.avText = preferences.getString("listprefscroll", "Normal");
        AppState.awText = preferences.getString("listprefrotation", "Normal");
        uiCache.setFlagK(preferences.getBoolean("warningpreference", true));
    }

    // remove all hints
    public void clearHints() {
        // Null entries are skipped. The list is emptied afterwards so addTutorialHints starts
        // again from position 0.
        Iterator iterator = headerItems.iterator();
        TrackListPopup item = null;
        while (iterator.hasNext()) {
            item = (TrackListPopup) iterator.next();
            if (item != null) {

                item.dismiss();
            }
        }
        headerItems.clear();

    }

    public void notifyDrawerChanged() {
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the group names and children, then hands the new objects to the adapter and tells
     * it to redraw.
     */
    public void reloadDrawerData() {
        loadGroupNames();
        loadGroupChildren();
        drawerAdapter.setGroups(groupNames);
        drawerAdapter.setChildrenByGroup(groupChildren);
        drawerAdapter.notifyDataSetChanged();
    }
}
