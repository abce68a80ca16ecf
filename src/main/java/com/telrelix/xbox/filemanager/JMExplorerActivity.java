/*
 * Shows a storage directory's entries in a ListView, starting at PathConfig.mSDCardPath. Tapping a
 * folder row opens it, the back key or back image goes up, and ticked rows can be deleted
 * together. open() is the central step: it clears mfiles and fills it from the directory. Each add
 * or remove posts NOTIFY_DATA_SET_CHANGED to mOperationHandler, and the adapter holds that same
 * list, so it redraws on the UI thread. Selection lives in isMultiSelect and the adapter's
 * position-keyed flags, and open() ignores navigation while it is set. Batch delete goes from the
 * confirmation dialog to the handler, then a worker thread, then back to the handler.
 */
package com.telrelix.xbox.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jm.game.aodkglobal.R;
import com.telrelix.config.PathConfig;
import com.telrelix.util.FileComparator;
import com.telrelix.util.FileUtil;
import com.telrelix.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lt.update.UpdateActivity;

public class JMExplorerActivity extends Activity implements AdapterView.OnItemClickListener
{
    private static final String TAG = "HDExplorer";
    /**
     * Static, so the value is shared by every instance of this activity; open() reads it on each
     * listing to decide whether entries with File.isHidden() true are added.
     */
    public static boolean misShowHiddenFiles = false;
    private boolean misFullScreen = true;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_CUT = 1;
    private static final int ACTION_COPY = 2;
    /**
     * The menu indices are chained, each one more than the one before: SELECT_ALL 0,
     * HIDE_OR_SHOW_FILES 1, NEW_FLOADER 2, SETTING 3, MORE 4.
     */
    private static final int MENU_INDEX_SELECT_ALL = 0;
    private static final int MENU_INDEX_HIDE_OR_SHOW_FILES = MENU_INDEX_SELECT_ALL + 1;
    private static final int MENU_INDEX_NEW_FLOADER = MENU_INDEX_HIDE_OR_SHOW_FILES + 1;
    private static final int MENU_INDEX_SETTING = MENU_INDEX_NEW_FLOADER + 1;
    private static final int MENU_INDEX_MORE = MENU_INDEX_SETTING + 1;
    /**
     * Handler message codes. DELETE_SELECT_START is also passed to showDialog as a dialog id, and
     * its value 4 equals FILE_DELETE_SELECT, so either name reaches the same onCreateDialog case.
     */
    private static final int DELETE_SELECT_COMPLETE = 2;
    private static final int DELETE_SELECT_START = 4;
    private static final int NOTIFY_DATA_SET_CHANGED = 5;
    private static final int NOTIFY_DATA_SET_INVALIDATED = 6;
    /**
     * Shown by deleteSelectFiles before the worker thread starts and cancelled by the
     * DELETE_SELECT_COMPLETE handler case.
     */
    private ProgressDialog waitDialog;
    private Button btnDel = null;
    private Button btnCancel = null;
    private ImageView btnBack = null;
    private RelativeLayout rlBtnArea = null;
    /**
     * Dialog ids matched by onCreateDialog and onPrepareDialog; only FILE_DELETE (3) and the value
     * 4 have cases there.
     */
    private final int FOLDER_CREATE = 0;
    private final int FILE_RENAME = 1;
    private final int FILE_DETAILS = 2;
    private final int FILE_DELETE = 3;
    private final int FILE_DELETE_SELECT = 4;
    private final int SEARCH_FOR = 5;
    /**
     * The same list instance is handed to the adapter in init, so changing it here changes the
     * rows once the adapter is notified.
     */
    List<File> mfiles = null;
    /**
     * Null until the first successful open(); upward() and checkFileExist() dereference it, so
     * they rely on that first open having succeeded.
     */
    private File mCurrentPathFile = null;
    private File mRenameFile = null;
    private File mDetailFile = null;
    /**
     * Target of the single-file FILE_DELETE dialog; the dialog's yes button deletes it and sets it
     * back to null.
     */
    private File mDeleteFile = null;
    private File mCutOrCopyFile = null;
    private int mAction = ACTION_NONE;
    TextView tvFileName = null;
    private LinearLayout llSelectFileArea = null;
    private TextView tvSelectFileNums = null;
    private LinearLayout llStatus = null;
    ListView mListView = null;
    TextView mEmptyView = null;
    private boolean isOperateAction = false;
    private boolean isMultiSelect = false;
    private boolean isCopyOrCutAction = false;
    private static final int REQ_SYSTEM_SETTINGS = 0;
    Activity mContext;
    /**
     * History stack used by backward(). open(f, true) pushes the parent of the directory just
     * opened, not the directory that was left: from /a, tapping /a/b pushes /a.
     */
    List<File> mbackwardfiles = null;
    /**
     * backward() appends each directory it pops from mbackwardfiles here.
     */
    List<File> mforwardfiles = null;
    List<File> mCopyOrCutFiles = null;
    public static final int RESULT_SETTING = 4001;
    HDBaseAdapter madapter = null;
    // Runs list refreshes and the delete steps on the UI thread
    private Handler mOperationHandler = new Handler()
    {
        // Runs on the thread that created the handler, the UI thread here, so every adapter notify
        // and the delete follow-up happen there.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DELETE_SELECT_COMPLETE:
                {
                    // msg.obj is the list of files that deleteSelectFiles passed with the message.
                    // Each deleteItem call removes one row and queues another
                    // NOTIFY_DATA_SET_CHANGED.
                    for (File file: (List<File>)msg.obj)
                    {
                        deleteItem(file);
                    }
                    waitDialog.cancel();
                    isMultiSelect = false;
                    rlBtnArea.setVisibility(View.GONE);
                    // Flags are cleared again because removed rows shifted positions, and any flag
                    // set during the delete would now point at a different file.
                    madapter.clearSelectFlags();
                    madapter.notifyDataSetChanged();
                    break;
                }
                case NOTIFY_DATA_SET_CHANGED:
                {
                    madapter.notifyDataSetChanged();
                    break;
                }
                case DELETE_SELECT_START:
                {
                    deleteSelectFiles();
                    break;
                }
                case NOTIFY_DATA_SET_INVALIDATED:
                {
                    madapter.notifyDataSetInvalidated();
                    break;
                }
            }
        }
    };
    private static long exitTime = 0;
    /**
     * While isSearching is true, backward() keeps the last history entry and falls back to
     * searchDir instead of popping it.
     */
    boolean isSearching = false;
    File searchDir;
    List<File> searchResultFiles = new ArrayList<File>();
    String mSearchKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_filemanager);
        init();
    }

    public void init()
    {
        Log.i(TAG, "init");
        tvFileName = (TextView)findViewById(R.id.tv_file_name);
        // Shows the starting path before the first listing; open() replaces it with the absolute
        // path of the opened directory.
        tvFileName.setText(PathConfig.mSDCardPath);
        waitDialog = new ProgressDialog(this);
        waitDialog.setMessage(getString(R.string.waiting));
        // Not cancelable, so the user cannot dismiss it while the worker thread is still deleting.
        waitDialog.setCancelable(false);
        mEmptyView = (TextView)findViewById(R.id.empty);
        mListView = (ListView)findViewById(R.id.listview);
        registerForContextMenu(mListView);
        // The list view shows mEmptyView whenever the adapter's count is zero, for example in an
        // empty or filtered-out directory.
        mListView.setEmptyView(mEmptyView);
        mfiles = new ArrayList<File>();
        // Adapter and activity share mfiles; all later changes go through addItem, deleteItem and
        // deleteAllItems, which post the redraw.
        madapter = new HDBaseAdapter(this, mfiles);
        mListView.setVisibility(View.VISIBLE);
        mListView.setAdapter(madapter);
        btnDel = (Button)findViewById(R.id.btn_delete);
        btnCancel = (Button)findViewById(R.id.btn_cancel);
        rlBtnArea = (RelativeLayout)findViewById(R.id.btn_area);

        btnDel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The confirmation only appears when at least one flag is set, so an empty
                // selection does nothing.
                if (madapter.hasItemSelect())
                {
                    // The Activity builds this dialog once through onCreateDialog and reuses it on
                    // later calls with the same id.
                    showDialog(DELETE_SELECT_START);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clears flags, leaves multi-select and hides the button bar; the redraw is posted
                // so every checkbox is rebound unchecked.
                madapter.clearSelectFlags();
                isMultiSelect = false;
                rlBtnArea.setVisibility(View.GONE);
                mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
            }
        });
        btnBack = (ImageView)findViewById(R.id.imgBtn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish() only marks the activity to close, so the following startActivity still
                // runs from this activity.
                finish();
                Intent intent = new Intent();  
                intent.setClass(JMExplorerActivity.this,UpdateActivity.class);
                startActivity(intent); 
            }
        });
        mbackwardfiles = new ArrayList<File>();
        mforwardfiles = new ArrayList<File>();
        llStatus = (LinearLayout)findViewById(R.id.status_content);
        llSelectFileArea = (LinearLayout)findViewById(R.id.ll_select_file);

        // On the call from onCreate isMultiSelect is still false, so the selected-file area starts
        // hidden.
        if (isMultiSelect)
        {
            llSelectFileArea.setVisibility(View.VISIBLE);
        }
        else
        {
            llSelectFileArea.setVisibility(View.GONE);
        }
        tvSelectFileNums = (TextView)findViewById(R.id.tv_select_file_nums);
        // Opens the start directory without pushing history, so the first back step has nothing to
        // pop.
        File sdf = new File(PathConfig.mSDCardPath);
        open(sdf, false);
    }

    /**
     * Called once per entry by open(), so listing n entries queues n redraw messages.
     */
    private void addItem(File f)
    {
        Log.i(TAG, "addItem");
        mfiles.add(f);
        mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
    }

    private void deleteItem(File f)
    {
        Log.i(TAG, "deleteItem");
        // List.remove uses File.equals, which compares abstract pathnames; a redraw is posted only
        // when a matching row was actually removed.
        boolean flag = mfiles.remove(f);
        if (flag)
        {
            mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
        }
    }

    private void deleteAllItems()
    {
        Log.i(TAG, "deleteAllItems");
        mfiles.clear();
        mOperationHandler.sendEmptyMessage(NOTIFY_DATA_SET_CHANGED);
    }

    /**
     * Does nothing if the target is missing, unreadable, not a directory, or multi-select is
     * active, so tapping a regular file leaves the list unchanged. Otherwise it clears the rows,
     * sets the current path, title and label, then lists and sorts the children.
     */
    private void open(File f, boolean misAddToBackWardFiles)
    {
        Log.i(TAG, "open");
        if (f == null)
        {
            return;
        }
        if (f.exists() && f.canRead() && f.isDirectory() && !isMultiSelect)
        {
            this.deleteAllItems();
            mCurrentPathFile = f;
            setTitle(mCurrentPathFile.getAbsolutePath());
            tvFileName.setText(mCurrentPathFile.getAbsolutePath());
            if (misAddToBackWardFiles)
            {
                // Example: opening /sdcard/music with the flag set pushes /sdcard; backward()
                // later reopens /sdcard.
                mbackwardfiles.add(mCurrentPathFile.getParentFile());
            }
            File[] files = f.listFiles();
            // Entries are ordered by FileComparator before any are added, so hidden-file filtering
            // keeps that order.
            Arrays.sort(files, new FileComparator());
            for (File file: files)
            {
                // With misShowHiddenFiles false, entries for which isHidden() is true are skipped.
                if (misShowHiddenFiles)
                {
                    addItem(file);
                }
                else
                {
                    if (!file.isHidden())
                    {
                        addItem(file);
                    }
                }
            }
        }
    }

    /**
     * At the SD card path, the back key leaves for UpdateActivity and any other caller gets a
     * toast. Elsewhere the parent is opened unless the current path equals PathConfig.mRootPath.
     */
    public void upward(boolean isBackKey)
    {
        if (mCurrentPathFile.getAbsolutePath().equals(PathConfig.mSDCardPath))
        {
            if(isBackKey){
            	Intent intent = new Intent();  
            	intent.setClass(JMExplorerActivity.this,UpdateActivity.class);
            	startActivity(intent);
            	finish();
            }else{
            	Toast.makeText(this, R.string.toast_root_dir_tips, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            File f = mCurrentPathFile;
            if (!mCurrentPathFile.getAbsolutePath().equals(PathConfig.mRootPath))
            {
                // Passing true pushes the parent of the parent: going up from /sdcard/a/b opens
                // /sdcard/a and pushes /sdcard.
                open(f.getParentFile(), true);
            }
        }
    }

    /**
     * Pops the most recent history entry, reopens it without pushing, and records it in
     * mforwardfiles; with empty history nothing happens.
     */
    public void backward()
    {
        if (isSearching)
        {
            if (mbackwardfiles.size() > 0)
            {
                if (mbackwardfiles.size() > 1)
                {
                    File backpathFile = mbackwardfiles.get(mbackwardfiles.size() - 1);
                    open(backpathFile, false);
                    mforwardfiles.add(backpathFile);
                    mbackwardfiles.remove(mbackwardfiles.size() - 1);
                }
                else
                {
                    // With one entry left during a search, the path is reset to searchDir and
                    // history cleared, but the list is not reloaded here.
                    mCurrentPathFile = searchDir;
                    mbackwardfiles.clear();
                }
            }
        }
        else
        {
            if (mbackwardfiles.size() > 0)
            {
                File backpathFile = mbackwardfiles.get(mbackwardfiles.size() - 1);
                open(backpathFile, false);
                mforwardfiles.add(backpathFile);
                mbackwardfiles.remove(mbackwardfiles.size() - 1);
            }
        }
    }

    /**
     * Reloads the current directory in place without adding history; skipped before the first
     * successful open.
     */
    public void refresh()
    {
        if (mCurrentPathFile != null)
        {
            open(mCurrentPathFile, false);
        }
    }

    /**
     * Compares only names against the current directory's listing, so a file from another folder
     * with the same name also counts as existing.
     */
    public boolean checkFileExist(File f)
    {
        boolean ret = false;
        File[] files = mCurrentPathFile.listFiles();
        for (File file: files)
        {
            if (f.getName().equals(file.getName()))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns null unless both files are given and dest is an existing directory. Example: src
     * /x/a.txt, dest /y gives "/y/a.txt".
     */
    public String combineFilename(File src, File dest)
    {
        String destname = null;
        if (src != null && dest != null && dest.isDirectory())
        {
            destname = dest.getAbsolutePath() + "/" + src.getName();
        }
        return destname;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings request reloads the current directory without pushing
        // history.
        if (requestCode == REQ_SYSTEM_SETTINGS)
        {
        	 open(mCurrentPathFile, false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(TAG, "onActivityResult");
        try
        {
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {}
            else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {}
        }
        catch (Exception ex)
        {}
    }

    /**
     * The back key is always consumed (returns true): in multi-select it only cancels the
     * selection, otherwise it goes up a level.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Log.i(TAG, "onKeyDown");
        boolean ret = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                if (isMultiSelect)
                {
                    madapter.clearSelectFlags();
                    isMultiSelect = false;
                    rlBtnArea.setVisibility(View.GONE);
                    madapter.notifyDataSetChanged();
                }
                else
                {
                    upward(true);
                }
                break;
            }
            default:
            {
                // Every other key keeps the default Activity handling.
                ret = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        Log.i("debug", "item onclicked " + v.getId());
        // getItem returns null for an out-of-range position, so a stale position opens nothing.
        File mselectedFile = madapter.getItem(position);
        if (mselectedFile != null)
        {
            open(mselectedFile, true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Log.i(TAG, "onCreateDialog");
        Dialog dialog = null;
        switch (id)
        {
            case FILE_DELETE:
            {
                if (mDeleteFile == null)
                {
                    dialog = null;
                }
                else
                {
                    String message = getString(R.string.dialog_file_delete_message);
                    // The localized template receives the file name through String.format.
                    message = String.format(message, mDeleteFile.getName());
                    AlertDialog.Builder mdeletedialog = new AlertDialog.Builder(this);
                    mdeletedialog.setTitle(R.string.dialog_file_delete_title);
                    mdeletedialog.setMessage(message);
                    mdeletedialog.setPositiveButton(R.string.button_text_yes, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The file is removed from disk first, then its row is dropped and the
                            // target cleared so a later delete starts fresh.
                            FileUtil.deleteFile(mDeleteFile);
                            deleteItem(mDeleteFile);
                            mDeleteFile = null;
                        }
                    }).setNegativeButton(R.string.button_text_no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.cancel();
                        }
                    });
                    dialog = mdeletedialog.create();
                }
                break;
            }
            case DELETE_SELECT_START:
                AlertDialog.Builder mdeleteselectdialog = new AlertDialog.Builder(this);
                mdeleteselectdialog.setTitle(R.string.dialog_file_delete_title);
                mdeleteselectdialog.setMessage(R.string.dialog_delete_select_files_message);
                mdeleteselectdialog.setPositiveButton(R.string.button_text_yes, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        dialogInterface.cancel();
                        // The yes button does not delete directly; it posts DELETE_SELECT_START so
                        // deleteSelectFiles runs from the handler.
                        mOperationHandler.sendEmptyMessage(DELETE_SELECT_START);
                    }

                }).setNegativeButton(R.string.button_text_no, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }

                });
                dialog = mdeleteselectdialog.create();
                break;

            default:
            {
                // Unknown ids go to the default Activity implementation.
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        Log.i(TAG, "onPrepareDialog");
        switch (id)
        {
            case FILE_DELETE:
            {
                if (mDeleteFile != null)
                {
                    String message = getString(R.string.dialog_file_delete_message);
                    message = String.format(message, mDeleteFile.getName());
                    AlertDialog mdeletedialog = (AlertDialog)dialog;
                    mdeletedialog.setMessage(message);
                }
                else
                {
                    return;
                }
                break;
            }
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Row selection is a SparseArray keyed by list position; a position with no entry counts as
     * unselected.
     */
    public class HDBaseAdapter extends BaseAdapter
    {
        public final static int VIEWMODE_LIST = 0;
        public final static int VIEWMODE_ICON = 1;
        private Context mcontext = null;
        private List<File> mfiles = null;
        private SparseArray<Boolean> selectFlags = new SparseArray<Boolean>();

        public HDBaseAdapter(Context context, List<File> files)
        {
            mcontext = context;
            mfiles = files;
        }

        public void setSelectFlags(int position, boolean flag)
        {
            selectFlags.put(position, flag);
        }

        public boolean getSelectFlags(int position)
        {
            // A missing entry maps to false rather than unboxing null.
            return selectFlags.get(position) == null ? false : selectFlags.get(position);
        }

        /**
         * Walks positions 0 to size-1 only, so a flag at a position past the end is ignored.
         * Example: flags at 1 and 3 in a 4-row list return rows 1 and 3 in that order.
         */
        public List<File> getSelectItem()
        {
            List<File> files = new ArrayList<File>();
            for (int i = 0; i < mfiles.size(); i++)
            {
                if (selectFlags.get(i) != null && selectFlags.get(i))
                {
                    files.add(mfiles.get(i));
                }
            }
            return files;
        }

        /**
         * Marks every current position; rows added later start unselected.
         */
        public void allSelectFlags()
        {
            for (int i = 0; i < mfiles.size(); i++)
            {
                selectFlags.put(i, true);
            }
        }

        /**
         * Stops at the first unset or false flag; an empty list returns true.
         */
        public boolean isAllSelect()
        {
            boolean tempFlag = true;
            for (int i = 0; i < mfiles.size(); i++)
            {
                if (selectFlags.get(i) == null || !selectFlags.get(i))
                {
                    tempFlag = false;
                    break;
                }
            }
            return tempFlag;
        }

        /**
         * Stops at the first true flag; an empty list returns false.
         */
        public boolean hasItemSelect()
        {
            boolean tempFlag = false;
            for (int i = 0; i < mfiles.size(); i++)
            {
                if (selectFlags.get(i) != null && selectFlags.get(i))
                {
                    tempFlag = true;
                    break;
                }
            }
            return tempFlag;
        }

        public void clearSelectFlags()
        {
            selectFlags.clear();
        }

        @Override
        public int getCount()
        {
            int msize = 0;
            if (mfiles != null)
            {
                msize = mfiles.size();
            }
            return msize;
        }

        @Override
        public File getItem(int position)
        {
            // Bounds-checked, so callers get null instead of an IndexOutOfBoundsException.
            return position >= 0 && position < getCount() ? mfiles.get(position) : null;
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the id, so ids are not stable across a reload.
            return position;
        }

        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();

        }

        /**
         * Reuses convertView through the ListHolder tag, and rebinds the icon, texts, checkbox
         * state and both click listeners on every call, because a recycled row may have shown
         * another position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ListHolder mListHolder = null;
            View v = convertView;
            if (v == null)
            {
                v = LayoutInflater.from(mcontext).inflate(R.layout.item_listview, null);
                mListHolder = new ListHolder();
                mListHolder.mfileIcon = (ImageView)v.findViewById(R.id.listview_fileicon);
                mListHolder.mfileName = (TextView)v.findViewById(R.id.listview_filename);
                mListHolder.mfileSize = (TextView)v.findViewById(R.id.listview_filesize);
                mListHolder.mfileTime = (TextView)v.findViewById(R.id.listview_filetime);
                mListHolder.mselect = (CheckBox)v.findViewById(R.id.select);
                mListHolder.content = (RelativeLayout)v.findViewById(R.id.frame_content);
                v.setTag(mListHolder);
            }
            else
            {
                mListHolder = (ListHolder)v.getTag();
            }
            File f = getItem(position);
            if (f != null)
            {
                int icon = FileUtil.getFileIcon(mcontext, f);
                // -1 means no fixed icon: try the APK's own icon
                if (icon == -1)
                {
                    Drawable drawable = FileUtil.getApkIcon(mcontext, f.getAbsolutePath());
                    if (drawable != null)
                    {
                        mListHolder.mfileIcon.setImageDrawable(drawable);
                    }
                    else
                    {
                        mListHolder.mfileIcon.setImageResource(R.drawable.icon_file);
                    }
                }
                else
                {
                    mListHolder.mfileIcon.setImageResource(icon);
                }
                mListHolder.mfileName.setText(f.getName());
                if (f.isFile())
                {
                    // Files show a formatted byte size, directories a summary from
                    // FileUtil.getDirInfo, and anything else an empty string.
                    mListHolder.mfileSize.setText(FileUtil.getFileSize(f.length()));
                }
                else if (f.isDirectory())
                {
                    mListHolder.mfileSize.setText(FileUtil.getDirInfo(mcontext, f));
                }
                else
                {
                    mListHolder.mfileSize.setText("");
                }
                // selectFlags.get with a default of false keeps the checkbox in step with the
                // flags after recycling.
                mListHolder.mselect.setChecked(selectFlags.get(position, false));
                mListHolder.mselect.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Toggles this row's flag, then recomputes multi-select from all flags:
                        // the button bar stays visible while any row is ticked, and open() ignores
                        // navigation until none is.
                        setSelectFlags(position, !selectFlags.get(position, false));
                        if (hasItemSelect())
                        {
                            isMultiSelect = true;
                            rlBtnArea.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            isMultiSelect = false;
                            rlBtnArea.setVisibility(View.GONE);
                        }
                    }
                });
                
                // Captures this bind's position; opening it pushes history like any forward
                // navigation.
                v.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        File mselectedFile = madapter.getItem(position);
                        if (mselectedFile != null)
                        {
                            open(mselectedFile, true);
                        }
                    }
                });
                mListHolder.mfileTime.setText(FileUtil.getFileTime(f.lastModified()));
            }
            return v;
        }

        /**
         * Holds the row's child views so findViewById runs only when a row is first inflated.
         */
        public class ListHolder
        {
            ImageView mfileIcon;
            TextView mfileName;
            TextView mfileSize;
            TextView mfileTime;
            CheckBox mselect;
            RelativeLayout content;
        }

    }

    /**
     * Deletion runs off the UI thread behind the wait dialog. DELETE_SELECT_COMPLETE then closes
     * the dialog, removes the deleted rows and resets selection on the UI thread.
     */
    private void deleteSelectFiles()
    {
        // The wait dialog is shown before the thread starts, so the UI is blocked for the whole
        // delete.
        waitDialog.show();
        // The selected files are copied out on the UI thread before the flags are cleared.
        // Removing rows shifts positions, so flags keyed by position would no longer match.
        final List<File> selectFiles = madapter.getSelectItem();
        madapter.clearSelectFlags();
        new Thread()
        {
            @Override
            public void run()
            {
                // Files are deleted one by one in selection order on the worker thread; the rows
                // are not touched here.
                for (File file: selectFiles)
                {
                    FileUtil.deleteFile(file);
                }
                // The rows are removed by the handler, so the list changes only on the UI thread.
                mOperationHandler.obtainMessage(DELETE_SELECT_COMPLETE, selectFiles).sendToTarget();
            }
        }.start();
    }

}
