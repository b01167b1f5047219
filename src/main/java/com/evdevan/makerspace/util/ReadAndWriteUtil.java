/*
 * Saves any object with Java serialization to a named file in the app's private files directory
 * and reads it back. The object and everything it references must be Serializable, or the write
 * throws. Both methods print and swallow every exception, so a failed write gives the caller no
 * sign, and a failed read or a missing file returns null.
 */
package com.evdevan.makerspace.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ReadAndWriteUtil {

    //把类中的东西写入文件中
    public static <T> void writeToFile(Context context, T t, String fileName) {
        // new FileOutputStream truncates any existing file of that name before the object is
        // written.
        File file = new File(context.getFilesDir(), fileName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(t);
            objectOutputStream.flush();
            // The file stream is closed by try-with-resources even when writeObject throws.
            objectOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //把文件中的东西读取到类中
    public static <T> T readFromFile(Context c, String fileName) {
        T t = null;
        File file = new File(c.getFilesDir(), fileName);
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
            // The cast is unchecked, so a stored object of another type fails only where the
            // caller uses the result, not here.
            t = (T) objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
