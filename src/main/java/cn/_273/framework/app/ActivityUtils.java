/*
 * Keeps a static list of live activities in creation order, updated only by onCreate and
 * onDestroy, whose last entry counts as the top. push starts a screen by class or by name and
 * copies RecordMap params into extras. getParams reads extras back, so params round-trip between
 * the two. pop finishes the top screen and can hand params back as a RESULT_OK result. Names are
 * resolved through the application's registry first, then the app package, the caller's package,
 * the framework webkit package and finally the full class name.
 */
package cn._273.framework.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import cn._273.framework.Framework;
import cn._273.framework.content.Intent;
import cn._273.framework.util.Log;
import cn._273.framework.util.RecordMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 界面栈：记录已创建的界面，按类或名称启动界面并传递参数
 */
public class ActivityUtils {
    /**
     * Holds strong references until onDestroy removes them; an activity whose onDestroy is never
     * reported stays in the list and may stay on top.
     */
    private static final ArrayList<Activity> sActivities = new ArrayList<Activity>();

    public static void onCreate(Activity activity) {
        // Removing first means a repeated onCreate for the same instance moves it to the top
        // instead of adding it twice.
        sActivities.remove(activity);
        sActivities.add(activity);
    }

    public static void onDestroy(Activity activity) {
        sActivities.remove(activity);
    }

    public static void onStartIntent(android.content.Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            // Intents without an explicit component report nothing; for a class inside the app
            // package the short name has the package dropped, e.g. ".SaleActivity".
            Framework.getAdapter().postStats(intent.getComponent().getShortClassName());
        }
    }

    /** 栈顶界面，没有时为 null */
    public static Activity topActivity() {
        int n = sActivities.size();
        return n > 0 ? sActivities.get(n - 1) : null;
    }

    /** 栈顶下面的界面，没有时为 null */
    public static Activity prevActivity() {
        int n = sActivities.size();
        // For the list A, B, C this returns B; with fewer than two entries it returns null.
        return n > 1 ? sActivities.get(n - 2) : null;
    }

    public static void push(Context context, Class<? extends Activity> aClass, RecordMap params) {
        push(context, aClass, params, 0);
    }

    /**
     * 启动界面，params 的每一项作为同名 extra；requestCode 大于 0 时等待返回结果
     */
    public static void push(Context context, Class<? extends Activity> aClass, RecordMap params, int requestCode) {
        android.content.Intent intent = new android.content.Intent(context, aClass);
        putParams(intent, params);
        // A result is requested only when requestCode is above 0 and the context is an Activity;
        // otherwise the code is ignored.
        if (requestCode > 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when starting from a non-activity
                // context such as the application.
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void push(Context context, Intent intent) {
        // An intent built from a class is used directly; a name-only intent is resolved with the
        // given context.
        Class<? extends Activity> aClass = intent.getActivityClass();
        if (aClass == null) {
            aClass = findClass(context, intent.getClassName());
        }
        if (aClass == null) {
            Log.e("ActivityUtils", "No activity named " + intent.getClassName());
            return;
        }
        // Started without a request code, so a result set by pop(params) is not delivered to the
        // caller.
        push(context, aClass, intent.getParams());
    }

    /** 关闭栈顶界面 */
    public static void pop() {
        Activity top = topActivity();
        if (top != null) {
            top.finish();
        }
    }

    /**
     * 关闭栈顶界面，参数作为返回结果（RESULT_OK）交给启动它的界面
     */
    public static void pop(RecordMap params) {
        Activity top = topActivity();
        if (top == null) return;
        // Null or empty params leave the result at the default RESULT_CANCELED, so
        // Activity.onActivityResult skips its hook.
        if (params != null && !params.isEmpty()) {
            android.content.Intent data = new android.content.Intent();
            putParams(data, params);
            top.setResult(Activity.RESULT_OK, data);
        }
        // finish only requests closing; the activity stays in the list until onDestroy reports it,
        // so topActivity can still return it right after.
        top.finish();
    }

    /**
     * 按界面名称（可带 "?k=v&..." 参数）得到跳转，找不到界面时为 null
     */
    public static Intent getIntent(String name) {
        if (name == null) return null;
        RecordMap params = null;
        // For "Detail?id=5&from=list" the part after the first '?' goes to RecordMap with "&" and
        // "=" as separators, and "Detail" is looked up.
        int q = name.indexOf('?');
        if (q >= 0) {
            params = new RecordMap(name.substring(q + 1), "&", "=");
            name = name.substring(0, q);
        }
        // The top activity is preferred so its own package is also tried; if both are null, only
        // the framework and full class names are tried.
        Context context = topActivity() != null ? topActivity() : Framework.getContext();
        Class<? extends Activity> aClass = findClass(context, name);
        return aClass == null ? null : new Intent(aClass, params);
    }

    /** 界面参数：intent 的全部 extra */
    public static RecordMap getParams(android.content.Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // No intent or no extras returns null, not an empty map; callers test for null.
        if (extras == null) return null;
        RecordMap map = new RecordMap();
        for (String key : extras.keySet()) {
            map.put(key, extras.get(key));
        }
        return map;
    }

    private static void putParams(android.content.Intent intent, RecordMap params) {
        if (params == null) return;
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object v = e.getValue();
            // A null value is stored as a null String extra, so the key survives and getParams
            // maps it back to null.
            if (v == null || v instanceof String) {
                intent.putExtra(e.getKey(), (String) v);
            } else if (v instanceof Parcelable) {
                intent.putExtra(e.getKey(), (Parcelable) v);
            } else if (v instanceof Serializable) {
                intent.putExtra(e.getKey(), (Serializable) v);
            } else {
                // Anything else travels as its string form, so getParams returns a String for it.
                intent.putExtra(e.getKey(), String.valueOf(v));
            }
        }
    }

    /**
     * 由名称找界面类：应用登记的名称、应用包下的类名、框架的类名、完整类名
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> findClass(Context context, String name) {
        if (name == null || name.length() == 0) return null;
        ArrayList<String> names = new ArrayList<String>();
        if (context != null) {
            Context app = context.getApplicationContext();
            // A registered class wins only when it is an Activity subclass; otherwise the
            // class-name lookups below still run.
            if (app instanceof ApplicationListener) {
                Class<?> c = ((ApplicationListener) app).getRegisteredClass(name);
                if (c != null && Activity.class.isAssignableFrom(c)) return (Class<? extends Activity>) c;
            }
            // With package "com.x.app" and name "sale.List", this tries "com.x.app.sale.List"; the
            // next line tries the package of the context's own class.
            names.add(context.getPackageName() + "." + name);
            if (context instanceof Activity) {
                names.add(context.getClass().getPackage().getName() + "." + name);
            }
        }
        names.add("cn._273.framework.webkit." + name);
        names.add(name);
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n);
                // A class that is found but is not an Activity is skipped; when every candidate
                // fails the result is null.
                if (Activity.class.isAssignableFrom(c)) return (Class<? extends Activity>) c;
            } catch (ClassNotFoundException e) {
                // 下一个
            }
        }
        return null;
    }
}
