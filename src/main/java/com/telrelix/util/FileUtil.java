/*
 * Provides static file, image and package helpers for a file manager: formatting times and sizes,
 * hiding files by dot prefix, copying, moving, deleting and searching file trees, and collecting
 * images and typed files under the storage root in PathConfig.mSDCardPath. Most tree walks recurse
 * through File.listFiles and treat a null listing as an empty directory; getFileTypes instead
 * walks with an explicit stack. Package helpers read label, version, icon and sizes through
 * PackageManager, while getPackageStats drives classes inside the settings package by reflection
 * and passes its result only through the static ps field. Size values are shown through
 * getFileSize(long), shared by the app and directory helpers.
 */
package com.telrelix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.SparseArray;

import com.jm.game.aodkglobal.R;
import com.telrelix.config.PathConfig;
import com.telrelix.model.FileType;
import com.telrelix.model.ImageFileInfo;
import com.telrelix.model.SimpleAppInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

/**
 * 文件操作辅助类
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /**
     * Written by getPackageStats and by the Handler it installs, and read by any caller after that
     * method returns; it keeps the previous value when a later call fails before reassigning it.
     */
    static PackageStats ps = null;
    /**
     * 获取文件时间
     * @param filetime
     * @return String
     */
    public static String getFileTime(long filetime) {
        // The result uses the device's default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // For example, a filetime of 0 gives "1970-01-01 00:00" when the default time zone is UTC.
        return formatter.format(new Date(filetime));
    }

    /**
     * 设置文件显示和隐藏
     * @param file
     * @param isHide
     * @return boolean
     */
    public static boolean setFileShowOrHide(File file,boolean isHide){
        // Stays true when the name already has the requested form, so a call with nothing to
        // rename reports success; otherwise it takes renameTo's result.
        boolean flag = true;
        String name = file.getName();
        if(isHide){
            if(!name.startsWith(".")){
                // Hiding adds one leading dot, e.g. "a.txt" becomes ".a.txt"; showing strips only
                // one dot, so "..a" becomes ".a" and stays hidden.
                String newName = "."+name;
                flag = file.renameTo(new File(file.getParentFile(), newName));
            }
        }else{
            if(name.startsWith(".")){
                String newName = name.substring(1);
                flag = file.renameTo(new File(file.getParentFile(), newName));
            }
        }
        return flag;
    }
    
    /**
     * 获取文件大小
     * @param filesize
     * @return String
     */
    public static String getFileSize(long filesize) {
        // The pattern always prints two decimals, and each branch's value is at least 1, so there
        // is always a digit before the point, e.g. 1536 gives 1536 / 1024 = 1.5, shown as "1.50
        // K".
        DecimalFormat df = new DecimalFormat("#.00");
        StringBuffer mstrbuf = new StringBuffer();
        // The thresholds are 1024, 1024^2 and 1024^3, each exclusive: 1023 gives "1023 B", while
        // exactly 1048576 falls into the M branch as "1.00 M".
        if (filesize < 1024) {
            mstrbuf.append(filesize);
            mstrbuf.append(" B");
        } else if (filesize < 1048576) {
            mstrbuf.append(df.format((double) filesize / 1024));
            mstrbuf.append(" K");
        } else if (filesize < 1073741824) {
            mstrbuf.append(df.format((double) filesize / 1048576));
            mstrbuf.append(" M");
        } else {
            mstrbuf.append(df.format((double) filesize / 1073741824));
            mstrbuf.append(" G");
        }
        return mstrbuf.toString();
    }

    /**
     * 拷贝文件
     * @param src
     * @param tar
     * @return boolean
     * @throws Exception
     */
    public static boolean copyFile(File src, File tar) throws Exception {
        // 源是文件，则复制文件
        if (src.isFile()) {
            InputStream is = new FileInputStream(src);
            OutputStream op = new FileOutputStream(tar);

            BufferedInputStream bis = new BufferedInputStream(is);
            BufferedOutputStream bos = new BufferedOutputStream(op);

            try {
                // Copies in 8 KiB chunks until read returns -1; only the len bytes actually read
                // are written on each pass.
                byte[] bt = new byte[8192];
                int len = bis.read(bt);
                while (len != -1) {
                    bos.write(bt, 0, len);
                    len = bis.read(bt);
                }
            } finally {
                // Closing the buffered wrappers also closes the file streams beneath them, and
                // closing the output flushes its buffer, so the target is complete once this runs
                // without error.
                bis.close();
                bos.close();
            }
        }
        // 源是目录，则在目标区域创建同样目录，然后复制文件到该目录
        if (src.isDirectory()) {
            File[] f = src.listFiles();
            if (f == null) {
                throw new IOException("Cannot list " + src);
            }
            // The return value of mkdir is not checked; an existing target directory is reused and
            // its files with matching names are overwritten.
            tar.mkdir();
            for (int i = 0; i < f.length; i++) {
                try {
                    // Each child is copied to the same name under the target directory, recursing
                    // into subdirectories, so the copy mirrors the source tree.
                    copyFile(f[i].getAbsoluteFile(), new File(tar.getAbsoluteFile()
                            + File.separator + f[i].getName()));
                } catch (StackOverflowError e) {
                    Log.d(TAG, "f[i].getAbsoluteFile():"
                            + f[i].getAbsoluteFile());
                    Log.d(
                            TAG,
                            "tar.getAbsoluteFile() + File.separator + f[i].getName()"
                                    + tar.getAbsoluteFile() + File.separator
                                    + f[i].getName());
                    throw e;
                }
            }
            return true;
        }
        // This returns true in every branch that does not throw, even when src does not exist, so
        // moveFile deletes src after any copy that did not throw.
        return true;
    }

    /**
     * 搜索该路径下的文件和文件夹
     * @param searchKey 搜索关键字
     * @param src 路径
     * @return List<File>
     */
    public static List<File> search(String searchKey, File src) {
        List<File> searchResult = new ArrayList<File>();
        // A null listing, for a plain file, a missing path or an unreadable directory, yields an
        // empty result.
        File[] list = src.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File file = list[i];
                if (file.isFile()) {
                    // An empty searchKey matches every name, because indexOf("") returns 0;
                    // getInstallAppInfo relies on this to list a whole tree.
                    if (file.getName().indexOf(searchKey) != -1) {
                        searchResult.add(file);
                    }
                } else if (file.isDirectory()) {
                    if (file.getName().indexOf(searchKey) != -1) {
                        searchResult.add(file);
                    }
                    // Matching directories are added before their contents, and the walk goes into
                    // every subdirectory whether or not its own name matched.
                    List<File> subResult = search(searchKey, file);
                    for (File f : subResult) {
                        searchResult.add(f);
                    }
                }
            }
        }
        return searchResult;
    }

    /**
     * 搜索该路径集下的文件和文件夹
     * @param searchKey 搜索关键字
     * @param src 路径集合
     * @return List<File>
     */
    public static List<File> search(String searchKey, List<File> src) {
        List<File> searchResult = new ArrayList<File>();
        // A null list yields an empty result.
        for (int i = 0; src != null && i < src.size(); i++) {
            File mFile = src.get(i);
            // A matching file in the list is added; a non-matching file falls into the else
            // branch, where listFiles returns null, so it is skipped.
            if (mFile.isFile() && mFile.getName().contains(searchKey)) {
                searchResult.add(mFile);
            } else {
                // A directory in the list is not itself tested against the key; only its children
                // and everything below them are.
                File[] list = src.get(i).listFiles();
                if (list != null) {
                    for (int j = 0; j < list.length; j++) {
                        File file = list[j];
                        if (file.isFile()) {
                            if (file.getName().indexOf(searchKey) != -1) {
                                searchResult.add(file);
                            }
                        } else if (file.isDirectory()) {
                            if (file.getName().indexOf(searchKey) != -1) {
                                searchResult.add(file);
                            }
                            List<File> subResult = search(searchKey, file);
                            for (File f : subResult) {
                                searchResult.add(f);
                            }
                        }
                    }
                }
            }
        }
        return searchResult;
    }
    
    /**
     * 获取该路径File的相关信息
     * @param context
     * @param files 路径集合
     * @return ArrayList<SimpleAppInfo>
     */
    public static ArrayList<SimpleAppInfo> getAppInfo(Context context,
            List<File> files) {
        ArrayList<SimpleAppInfo> infos = new ArrayList<SimpleAppInfo>();
        for (int i = 0; i < files.size(); i++) {
            try {
                File file = files.get(i);
                SimpleAppInfo appInfo = new SimpleAppInfo();
                // Each file is parsed on its own, and any failure, such as a null PackageInfo for
                // an unreadable archive, is logged and skips only that file.
                PackageManager mPackageManager = context.getPackageManager();
                PackageInfo info = mPackageManager.getPackageArchiveInfo(
                        file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                appInfo.pkgName = info.packageName;
                appInfo.appName = mPackageManager.getApplicationLabel(
                        info.applicationInfo).toString();
                appInfo.appVer = info.versionName;
                // Pointing both source paths at the archive lets loadIcon read the icon resource
                // from the uninstalled file.
                info.applicationInfo.sourceDir = file.getAbsolutePath();
                info.applicationInfo.publicSourceDir = file.getAbsolutePath();
                appInfo.appIcon = info.applicationInfo
                        .loadIcon(mPackageManager);
                appInfo.apkPath = file.getAbsolutePath();
                infos.add(appInfo);
            } catch (Exception ex) {
                Log.printStackTrace(ex);
            }
        }
        return infos;
    }

    /**
     * 获取已安装应用的相关信息
     * @param context
     * @return ArrayList<SimpleAppInfo>
     */
    public static ArrayList<SimpleAppInfo> getInstallAppInfo(Context context) {
        ArrayList<SimpleAppInfo> infos = new ArrayList<SimpleAppInfo>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < packages.size(); i++) {
            SimpleAppInfo appInfo = new SimpleAppInfo();
            PackageInfo packageInfo = packages.get(i);
            // Keeps only packages without the system flag and skips this app's own package,
            // comparing names without regard to case.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !packageInfo.packageName.equalsIgnoreCase(context
                            .getPackageName())) {
                appInfo.pkgName = packageInfo.packageName;
                appInfo.appName = packageInfo.applicationInfo.loadLabel(pm)
                        .toString();
                appInfo.appVer = packageInfo.versionName;
                // The data size is the total length of the files under the data directory.
                long dataSize = 0;
                // Descends the whole data directory and sums the file lengths, skipping directory
                // entries; a data directory that cannot be read adds 0.
                for (File f : search("", new File(
                        packageInfo.applicationInfo.dataDir))) {
                    dataSize += f.isFile() ? f.length() : 0;
                }
                appInfo.size = getFileSize(dataSize);
                // The package size is the length of the installed source archive alone, apart from
                // its data.
                appInfo.pkgSize = getFileSize(new File(
                        packageInfo.applicationInfo.sourceDir).length());
                appInfo.appIcon = packageInfo.applicationInfo
                        .loadIcon(pm);
                infos.add(appInfo);
            }
        }
        return infos;
    }

    /**
     * 根据包名获取该包的PackageStats，包含大小和数据等
     * @param context
     * @param packageName
     * @return void
     */
    public static void getPackageStats(Context context, String packageName) {
        Context mmsCtx;
        try {
            // Loads code from the settings package so its classes can be reached by reflection;
            // the two flags include that code and ignore the security check.
            mmsCtx = context.createPackageContext("com.android.settings",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            final Class<?> maClass = Class.forName(
                    "com.android.settings.ApplicationPkgName", true,
                    mmsCtx.getClassLoader());
            Object maObject = maClass.newInstance();
            Field f_mPm = maClass.getDeclaredField("mPm");
            f_mPm.setAccessible(true);
            f_mPm.set(maObject, mmsCtx.getPackageManager());
            Field f_mHandler = maClass.getDeclaredField("mHandler");
            f_mHandler.setAccessible(true);
            // The Handler stores the PackageStats carried in a message whose what is 1, under the
            // key "ApplicationPackageStats".
            f_mHandler.set(maObject, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if(msg.what == 1){
                        ps = (PackageStats) msg.getData().getParcelable("ApplicationPackageStats");
                    }
                }
            });
            Class<?> soClass = Class.forName(
                    "com.android.settings.ManageApplications$SizeObserver",
                    true, mmsCtx.getClassLoader());
            Constructor<?> soConstructor = soClass
                    .getDeclaredConstructors()[0];
            soConstructor.setAccessible(true);
            // The observer is built with the settings object and the int 1 as constructor
            // arguments, through the first declared constructor.
            Object soObject = soConstructor.newInstance(maObject, 1);
            CountDownLatch latch = new CountDownLatch(1);
            soClass.getMethod("invokeGetSize", String.class,
                    CountDownLatch.class).invoke(soObject, packageName,
                    latch);
            latch.await();
            // The size query is invoked twice, each time with a fresh latch, and each latch is
            // awaited, so the stats have arrived before they are read below.
            latch = new CountDownLatch(1);
            soClass.getMethod("invokeGetSize", String.class,
                    CountDownLatch.class).invoke(soObject, packageName,
                    latch);
            latch.await();
            Field f_mStats = soClass.getDeclaredField("stats");
            f_mStats.setAccessible(true);
            // This overwrites ps with what the observer received. The result is passed only
            // through the static ps, because the method returns void.
            ps = (PackageStats) f_mStats.get(soObject);
            if (ps != null) {
                Log.d("packagename", "code size:" + ps.codeSize
                        + " cacheSize:" + ps.cacheSize + " dataSize:"
                        + ps.dataSize);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Every caught failure is only printed, so ps keeps whatever value it held before the
            // call.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动文件到指定路径
     * @param src
     * @param tar
     * @return boolean
     * @throws Exception
     */
    public static boolean moveFile(File src, File tar) throws Exception {
        // copyFile either throws or returns true, so flag ends up true whenever no exception
        // reached this method.
        boolean flag = false;
        if (copyFile(src, tar)) {
            // Deletion runs only if the copy did not throw, so a partial copy keeps the source.
            deleteFile(src);
            flag = true;
        }
        return flag;
    }

    /**
     * 删除文件
     * @param f
     * @return void
     */
    public static void deleteFile(File f) {
        // Children are deleted first, depth first, because File.delete removes a directory only
        // once it is empty.
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
        }
        // The result of delete is not checked, so a file that could not be removed is passed over
        // silently.
        f.delete();
    }

    /**
     * 获取该路径file下的图片集合(包含归类)
     * @param file
     * @param showHideFile
     * @return ArrayList<ImageFileInfo>
     */
    public static ArrayList<ImageFileInfo> findImageFiles(File file,boolean showHideFile) {
        // Results come in post-order: each subdirectory's entries come before the entry for this
        // directory, e.g. root/a.jpg with root/sub/b.png gives [sub with b.png, root with a.jpg].
        ArrayList<ImageFileInfo> files = new ArrayList<ImageFileInfo>();
        // Suffix matching is case-insensitive because the name is lowercased first.
        String[] str = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };
        // One ImageFileInfo groups the images lying directly in this directory; it is added only
        // when it holds at least one image.
        ImageFileInfo fileInfo = new ImageFileInfo(file);
        File[] subFiles = file.listFiles();
        // 过滤隐藏文件夹
        for (int i = 0; subFiles != null && i < subFiles.length; i++) {
            File f = subFiles[i];
            // Hidden directories are pruned whole when hidden files are not shown.
            if(!FileUtil.checkisHide(f) || showHideFile){
                if (f.isFile()) {
                    for (int j = 0; j < str.length; j++) {
                        if (f.getName().toLowerCase().endsWith(str[j])) {
                            fileInfo.imgs.add(f);
                            break;
                        }
                    }
                } else if (f.isDirectory()) {
                    // Each subdirectory adds its own groups, so images are never merged into the
                    // parent's group.
                    files.addAll(findImageFiles(f,showHideFile));
                }
            }
        }
        if (fileInfo.imgs.size() > 0) {
            files.add(fileInfo);
        }
        return files;
    }


    /**
     * 获取该路径file下的图片集合(不包含归类)
     * @param file
     * @param showHideFile
     * @return ArrayList<File>
     */
    public static ArrayList<File> findPicFiles(File file,boolean showHideFile) {
        // Gives the same selection as findImageFiles as one flat list, with no grouping by
        // directory.
        ArrayList<File> files = new ArrayList<File>();
        String[] str = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };
        File[] subFiles = file.listFiles();
        for (int i = 0; subFiles != null && i < subFiles.length; i++) {
            File f = subFiles[i];
            if(!FileUtil.checkisHide(f) || showHideFile){
                if (f.isFile()) {
                    for (int j = 0; j < str.length; j++) {
                        if (f.getName().toLowerCase().endsWith(str[j])) {
                            files.add(f);
                            break;
                        }
                    }
                } else if (f.isDirectory()) {
                    files.addAll(findPicFiles(f,showHideFile));
                }
            }
        }
        return files;
    }

    public static boolean checkisHide(File f){
        // A path that does not exist also counts as hidden, so it is left out of the image scans
        // unless hidden files are shown.
        return f.isHidden() || !f.exists() || f.getName().startsWith(".");
    }

    /**
     * 废弃, 请使用{@link #getImageFiles}
     * 
     * @param file
     * @return
     */
    @Deprecated
    public static ArrayList<ImageFileInfo> findImageAndFiles(File file) {
        ArrayList<ImageFileInfo> files = new ArrayList<ImageFileInfo>();
        String[] str = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };
        File[] subFiles = file.listFiles();
        for (int i = 0; subFiles != null && i < subFiles.length; i++) {
            File f = subFiles[i];
            // Each direct child gets its own entry; nothing below the first level is read.
            ImageFileInfo fileInfo = new ImageFileInfo(f);
            if (f.isFile()) {
                for (int j = 0; j < str.length; j++) {
                    if (f.getName().toLowerCase().endsWith(str[j])) {
                        fileInfo.imgs.add(f);
                        fileInfo.hasImage = true;
                        break;
                    }
                }
            } else if (f.isDirectory()) {
                // A directory becomes an entry whose list holds the directory itself, and hasImage
                // stays false; a non-image file gets no entry.
                fileInfo.imgs.add(f);
            }
            if (fileInfo.imgs.size() > 0) {
                // Sorting and then reversing gives the reverse of FileComparator's order.
                Collections.sort(fileInfo.imgs, new FileComparator());
                Collections.reverse(fileInfo.imgs);
                files.add(fileInfo);
            }
        }
        return files;
    }

    
    
    /**
     * 获取该路径file下的图片集合
     * @param file
     * @param isShowHideFile 是否显示隐藏文件
     * @return ImageFileInfo
     */
    public static ImageFileInfo getImageFiles(File file,boolean isShowHideFile) {
        String[] str = { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };
        // Always returns an ImageFileInfo for the given directory, with an empty list when it
        // holds no images or cannot be listed.
        ImageFileInfo fileInfo = new ImageFileInfo(file);
        File[] subFiles = file.listFiles();
        for (int i = 0; subFiles != null && i < subFiles.length; i++) {
            File f = subFiles[i];
            if (f.isFile()) {
                for (int j = 0; j < str.length; j++) {
                    if (f.getName().toLowerCase().endsWith(str[j])) {
                        // A hidden image is skipped only when hidden files are not shown. Only direct
                        // children are scanned; subdirectories are ignored.
                        if(!isShowHideFile && checkisHide(f)){
                            break;
                        }
                        fileInfo.imgs.add(f);
                        break;
                    }
                }
            } 
        }
        return fileInfo;
    }
    
    public static int getFileTypeInfos(ArrayList<String> typeNames, File file) {
        int count = 0;
        // Counts files under file whose names end with any of typeNames; a directory recurses, and
        // anything else counts 0.
        if (file.isFile()) {
            for (int i = 0; i < typeNames.size(); i++) {
                // Matching is case-sensitive, and the break counts a file once even when several
                // suffixes match it.
                if (file.getName().endsWith(typeNames.get(i))) {
                    count++;
                    break;
                }
            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                count += getFileTypeInfos(typeNames, files[i]);
            }
        }
        return count;
    }

    public static ArrayList<File> getFileByTag(Context context, String[] tags,
            File root) {
        ArrayList<File> files = new ArrayList<File>();
        // Collects every file under root, root included, whose name ends with one of tags,
        // matching case-sensitively.
        if (root.isFile()) {
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];
                if (root.getName().endsWith(tag)) {
                    files.add(root);
                    break;
                }
            }
        } else if (root.isDirectory()) {
            File[] subFiles = root.listFiles();
            for (int i = 0; subFiles != null && i < subFiles.length; i++) {
                File f = subFiles[i];
                files.addAll(getFileByTag(context, tags, f));
            }
        }

        return files;
    }

    public static FileType getFileType(Context context, FileType.TYPE type) {

        FileType info = new FileType();
        // The suffixes, icon, id and name all come from FileType's static maps keyed by type.
        String[] tags = FileType.tags.get(type);
        // Scans the whole storage root each time it is called.
        File root = new File(PathConfig.mSDCardPath);
        info.files = getFileByTag(context, tags, root);
        info.icon = context.getResources().getDrawable(
                FileType.icons.get(type));
        info.id = FileType.ids.get(type);
        info.typeName = FileType.names.get(type);
        info.type = type;

        return info;
    }

    public static SparseArray<FileType> getTypes(Context context) {
        SparseArray<FileType> types = new SparseArray<FileType>();

        // Builds five types, each through its own getFileType call, so the storage tree is walked
        // once per type.
        types.put(FileType.ids.get(FileType.TYPE.TYEP_AUDIO),
                getFileType(context, FileType.TYPE.TYEP_AUDIO));
        types.put(FileType.ids.get(FileType.TYPE.TYEP_DOC),
                getFileType(context, FileType.TYPE.TYEP_DOC));
        types.put(FileType.ids.get(FileType.TYPE.TYEP_MP3),
                getFileType(context, FileType.TYPE.TYEP_MP3));
        types.put(FileType.ids.get(FileType.TYPE.TYPE_APK),
                getFileType(context, FileType.TYPE.TYPE_APK));
        types.put(FileType.ids.get(FileType.TYPE.TYPE_PIC),
                getFileType(context, FileType.TYPE.TYPE_PIC));

        return types;
    }

    public static SparseArray<FileType> getFileTypes(Context context) {

        SparseArray<FileType> types = new SparseArray<FileType>();

        FileType.TYPE[] mTypes = FileType.TYPE.values();
        // The types are stored in a fixed array of 20 slots, one per enum value, and also put into
        // the SparseArray under their ids.
        FileType[] typeArr = new FileType[20];
        for (int i = 0; i < mTypes.length; i++) {
            typeArr[i] = new FileType(context, mTypes[i]);
            types.put(FileType.ids.get(mTypes[i]), typeArr[i]);
        }
        // A stack walks the tree without recursion, so deep trees cannot exhaust the call stack;
        // popping the last pushed child makes the walk depth first.
        Stack<File> fileCache = new Stack<File>();
        File root = new File(PathConfig.mSDCardPath);
        fileCache.push(root);

        while (!fileCache.isEmpty()) {

            Log.i("debug", "Search");

            File f = fileCache.pop();

            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    fileCache.push(files[i]);
                }
            } else if (f.isFile()) {
                boolean matched = false;
                String fileName = f.getName();
                Integer id = -1;
                String tag;
                // Types are tried in enum order, and the first type with a matching suffix takes
                // the file, so a file lands in one type at most.
                for (int i = 0; i < mTypes.length; i++) {

                    String[] tags = FileType.tags.get(mTypes[i]);
                    id = FileType.ids.get(mTypes[i]);
                    // A type with no id in FileType.ids is skipped.
                    for (int j = 0; id != null && j < tags.length; j++) {

                        tag = tags[j];
                        if (fileName.endsWith(tag)) {
                            types.get(id).files.add(f);
                            matched = true;
                            break;
                        }
                    }

                    if (matched) {
                        break;
                    }
                }
            }

        }
        return types;
    }

    /**
     * 根据路径，读取图片信息
     * 
     * @param filePath
     * @return
     */
    public static Bitmap getBitmapFromFile(String filePath) {
        try {
            File f = new File(filePath);
            // Files between 500 and 800 KiB are decoded at a quarter of each dimension; smaller
            // files are decoded at full size, and all others, including exactly 500 KiB, return
            // null.
            if (f.length() > 500 * 1024 && f.length() < 800 * 1024) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    InputStream fis = new FileInputStream(f);

                    StringBuffer buff = new StringBuffer();
                    try {
                        for (int b = fis.read(); b != -1; b = fis.read()) {
                            buff.append(b);
                        }
                    } finally {
                        fis.close();
                    }
                    byte[] data = buff.toString().getBytes();
                    // A sample size of 4 keeps one pixel in four along each axis, so the bitmap
                    // uses about one sixteenth of the memory.
                    opts.inSampleSize = 4;
                    return BitmapFactory.decodeFile(filePath, opts);
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                }
            } else if (f.length() < 500 * 1024) {
                return BitmapFactory.decodeFile(filePath);
            }
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError during decoding asks for a collection and returns null instead
            // of rethrowing.
            System.gc();
            return null;
        }
        return null;
    }

    public static SoftReference<Bitmap> getBitmapReferenceFromFile(
            String filePath) {
        SoftReference<Bitmap> reference = null;
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for an unreadable file, so the reference may wrap null; only
            // an OutOfMemoryError leaves the result itself null.
            bitmap = BitmapFactory.decodeFile(filePath);
            // A SoftReference lets the garbage collector reclaim the bitmap under memory pressure,
            // so callers must check get() for null.
            reference = new SoftReference<Bitmap>(bitmap);
        } catch (OutOfMemoryError e) {
            System.gc();
        }
        return reference;
    }

    public static String getFileNameFromDownloadUrl(String path) {
        String fileName = null;
        // Takes the part after the last slash, e.g. "dir/app.apk" gives "app.apk"; with no slash
        // lastIndexOf returns -1, so the whole string is kept.
        fileName = path.substring(path.lastIndexOf("/") + 1);
        // A name that is empty or only spaces, as with a path ending in "/", is returned as null.
        if (fileName.trim().equals("")) {
            fileName = null;
        }
        return fileName;
    }

    public static String getDirInfo(Context context, File f) {
        StringBuffer sb = new StringBuffer();
        // The figure is the total capacity of the file system holding f, from getFileSize(File),
        // formatted by getFileSize(long).
        long size = getFileSize(f);
        String sizeText = getFileSize(size);
        sb.append(sizeText);
        return sb.toString();
    }

    // 返回该路径所在文件系统的总容量
    public static long getFileSize(File f) {
        StatFs statFs = new StatFs(f.getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        // Both factors are longs, so the product is not limited to int range; e.g. 4096-byte
        // blocks times 1000 blocks gives 4096000.
        return blockSize * blockCount;
    }

    public static int getFileIcon(Context context, File f) {
        // When Constant.getFileIcon gives no name, -1 is returned and no resource is looked up.
        String str = Constant.getFileIcon(f);
        if (str == null) {
            return -1;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(str, "drawable", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, so a name that exists nowhere in this
        // package's drawables falls back to the generic file icon.
        if (id <= 0) {
            id = R.drawable.icon_file;
        }
        return id;
    }

    public static Drawable getApkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        // A null PackageInfo means the archive could not be parsed, and the method then returns
        // null.
        PackageInfo info = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // From SDK level 8, both source paths are pointed at the archive so loadIcon reads the
            // icon from it.
            if (Build.VERSION.SDK_INT >= 8) {
                appInfo.sourceDir = path;
                appInfo.publicSourceDir = path;
            }
            return appInfo.loadIcon(pm);
        } else {
            return null;
        }
    }

}
