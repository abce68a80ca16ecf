/*
 * Binds a list of File objects to list rows showing an icon, name, size or folder info,
 * modification time and a checkbox, and keeps a per-position selection map beside the list. Rows
 * are recycled through a view holder stored in each row's tag. The selection flags are keyed by
 * position, not by File, so after the list contents change an old flag would mark whatever file
 * now sits at that position. Checkbox visibility follows the static isSelectMore flag, which every
 * adapter shares and getView reads on each bind.
 */
package com.telrelix.xbox.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jm.game.aodkglobal.R;
import com.telrelix.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JMBaseAdapter extends BaseAdapter {
	
	/**
	 * viewmode of list
	 */
	public static final int VIEWMODE_LIST=0;
	
	/**
	 * viewmode of icon
	 */
	public static final int VIEWMODE_ICON=1;
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ListHolder{
		ImageView mfileIcon;
		TextView mfileName;
		TextView mfileSize;
		TextView mfileTime;
		CheckBox mselect;
		RelativeLayout content;
	}
	
	private Context mcontext=null;
	private List<File> mfiles = null;
	
	/**
	 * An absent key counts as unselected, and only keys from 0 to the list size minus one are read
	 * back.
	 */
	private SparseArray<Boolean> selectFlags=new SparseArray<Boolean>();
	public static boolean isSelectMore=false;
	
	public JMBaseAdapter(Context context, List<File> mfileList){
		mcontext=context;
		mfiles=mfileList;
	}
	
	public void setSelectFlags(int position, boolean status) {
		selectFlags.put(position, status);
	}
	
	public boolean getSelectFlags(int position) {
		return selectFlags.get(position) == null ? false : selectFlags
				.get(position);
	}

	/**
	 * Walks positions in list order, so the selected files come back in display order and flags
	 * beyond the list size are ignored.
	 */
	public List<File> getSelectItem() {
		List<File> values = new ArrayList<File>();
		for (int i = 0; i < mfiles.size(); i++) {
			if (selectFlags.get(i) != null && selectFlags.get(i))
				values.add(mfiles.get(i));
		}
		return values;
	}
	
	public void allSelectFlags() {
		for (int i = 0; i < mfiles.size(); i++) {
			selectFlags.put(i, true);
		}
	}
	
	/**
	 * An empty list yields true, because the loop never finds an unselected position.
	 */
	public boolean isAllSelect(){
		boolean isAllSelect = true;
		for(int i=0 ; i < mfiles.size() ; i++){
			if(selectFlags.get(i) == null || !selectFlags.get(i)){
				isAllSelect = false;
				break;
			}
		}
		return isAllSelect;
	}
	
	/**
	 * An empty list yields false.
	 */
	public boolean hasItemSelect(){
		boolean hasItemSelect = false;
		for(int i=0 ; i < mfiles.size() ; i++){
			if(selectFlags.get(i) != null && selectFlags.get(i)){
				hasItemSelect = true;
				break;
			}
		}
		return hasItemSelect;
	}
	
	public void clearSelectFlags() {
		selectFlags.clear();
	}
	
	@Override
	public int getCount() {
		// A null list shows zero rows.
		return (mfiles!=null)?mfiles.size():0;
	}

	@Override
	public File getItem(int position) {
		// An out-of-range position returns null instead of throwing, and getView then skips
		// binding.
		if(position >=0 && position < getCount()){
			return mfiles.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder mListHolder;
		if (convertView == null) {
			// Inflated without a parent, so the layout's root layout parameters are not applied.
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_listview, null);
			mListHolder = new ListHolder();
			mListHolder.mfileIcon = (ImageView) convertView.findViewById(R.id.listview_fileicon);
			mListHolder.mfileName=(TextView) convertView.findViewById(R.id.listview_filename);
			mListHolder.mfileSize=(TextView) convertView.findViewById(R.id.listview_filesize);
			mListHolder.mfileTime=(TextView) convertView.findViewById(R.id.listview_filetime);
			mListHolder.mselect = (CheckBox) convertView.findViewById(R.id.select);
			mListHolder.content = (RelativeLayout) convertView.findViewById(R.id.frame_content);
			convertView.setTag(mListHolder);
		}else{
			mListHolder=(ListHolder) convertView.getTag();
		}
		final File f = getItem(position);
		if(f != null){
			// A result of -1 means getFileIcon gave no resource; the APK's own icon is tried next,
			// then the generic file icon.
			int icon=FileUtil.getFileIcon(mcontext, f);  
	        if(icon == -1){
	        	Drawable d = FileUtil.getApkIcon(mcontext, f.getAbsolutePath());
	        	if(d != null){
	        		mListHolder.mfileIcon.setImageDrawable(d);	
	        	}else{
	        		mListHolder.mfileIcon.setImageResource(R.drawable.icon_file);
	        	}
	        }else{
	        	mListHolder.mfileIcon.setImageResource(icon);
	        }
	        mListHolder.mfileName.setText(f.getName());
	        // A path that is neither a file nor a directory gets empty size text, so a recycled
	        // row does not keep the previous file's size.
	        if (f.isFile()) {
	        	mListHolder.mfileSize.setText(FileUtil.getFileSize(f.length()));	
	        } else if (f.isDirectory()) {
	        	mListHolder.mfileSize.setText(FileUtil.getDirInfo(mcontext, f));
	        }else{
	        	mListHolder.mfileSize.setText("");
	        }
	        // Checked state is reset on every bind, defaulting to false, because a recycled
	        // checkbox still holds the state of its previous position.
	        mListHolder.mselect.setChecked(selectFlags.get(position, false));
	        if(isSelectMore){
	            mListHolder.mselect.setVisibility(View.VISIBLE);
	        }else{
	        	mListHolder.mselect.setVisibility(View.GONE);
	        }
	        mListHolder.mfileTime.setText(FileUtil.getFileTime(f.lastModified()));
		}
        return convertView;
	}

}
