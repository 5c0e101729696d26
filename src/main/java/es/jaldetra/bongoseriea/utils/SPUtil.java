package es.jaldetra.bongoseriea.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to one SharedPreferences file, opened once by getInstance (BongoApp does it at
 * start). Values are read and written by the type of the default / value; lists as gson JSON.
 */
public class SPUtil {
    private static SPUtil sInstance;
    private static SharedPreferences sPreferences;
    private static final Gson sGson = new Gson();

    private SPUtil() {
    }

    /**
     * Every call (re)opens the file from the given context, so a new application process or a new
     * test application gets its own preferences.
     */
    public static synchronized SPUtil getInstance(Context context, String name) {
        sPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sInstance == null) {
            sInstance = new SPUtil();
        }
        return sInstance;
    }

    /**
     * Returns the stored value of the default's type (String, Integer, Boolean, Float, Long),
     * or the default when the key is missing. Any other default type is returned as is.
     */
    public static Object getData(String key, Object defValue) {
        if (defValue instanceof String) {
            return sPreferences.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sPreferences.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sPreferences.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sPreferences.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sPreferences.getLong(key, (Long) defValue);
        }
        return defValue;
    }

    public static void putData(String key, Object value) {
        SharedPreferences.Editor editor = sPreferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    /**
     * Empty list when the key is missing.
     */
    public static <T> List<T> getListData(String key, Class<T> cls) {
        String json = sPreferences.getString(key, null);
        if (json == null) {
            return new ArrayList<T>();
        }
        List<T> list = sGson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        return list != null ? list : new ArrayList<T>();
    }

    public static <T> void putListData(String key, List<T> list) {
        sPreferences.edit().putString(key, sGson.toJson(list)).apply();
    }
}
