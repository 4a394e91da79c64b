/*
 * Caches a list on disk with Java serialization so it can be shown without a network. write stores
 * up to maxCount leading elements as an ArrayList at the path given to the constructor, and read
 * restores whatever object is stored there. Both methods catch every failure and print its stack
 * trace, so callers see only a null from read or a skipped write.
 */
package com.elraren.didi.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据的本地文件缓存（无网络时显示），元素须可序列化
 */
public class BufferStore {

    /** 缓存文件路径 */
    private String path;

    public BufferStore(String path) {
        this.path = path;
    }

    /**
     * 读出缓存的列表，没有缓存或读取失败时返回null
     */
    @SuppressWarnings("rawtypes")
    public List read() {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            // Any failure lands in the catch and yields null: unreadable data, a stored class that
            // no longer matches, or a stored object that is not a List (ClassCastException).
            return (List) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing the ObjectInputStream also closes fis, so fis is closed on its own only when
            // the ObjectInputStream constructor failed, for example on a truncated header.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存列表的前maxCount条，list为null时不保存
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void write(List list, int maxCount) {
        if (list == null) {
            return;
        }
        // Copying into a fresh ArrayList fixes the stored type whatever list kind is passed; with
        // 35 items and maxCount 20, items 0 to 19 are written, and a maxCount of 0 or less writes
        // an empty list.
        ArrayList data = new ArrayList();
        for (int i = 0; i < list.size() && i < maxCount; i++) {
            data.add(list.get(i));
        }
        ObjectOutputStream out = null;
        try {
            // FileOutputStream replaces any earlier cache file; every element must be
            // Serializable, or writeObject throws NotSerializableException, which the catch
            // absorbs.
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
