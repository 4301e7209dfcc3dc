package ru.yandex.searchlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The phone's own data that the search reads, as the system would give it: one installed
 * application with an adaptive icon, one contact with a number and an e-mail address, one text
 * message and one bookmark.
 */
public class PhoneData extends ContentProvider {

    public static void install() {
        ResolveInfo shop = new ResolveInfo();
        shop.nonLocalizedLabel = "Магазин";
        shop.activityInfo = new ActivityInfo();
        shop.activityInfo.packageName = "ru.example.shop";
        shop.activityInfo.name = "ru.example.shop.Main";
        shop.activityInfo.applicationInfo = new ApplicationInfo();
        shop.activityInfo.applicationInfo.packageName = "ru.example.shop";
        shop.activityInfo.applicationInfo.nonLocalizedLabel = "Магазин";
        // Its launcher icon is an adaptive one, as on newer platforms.
        shop.icon = 1;
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addDrawableResolution("ru.example.shop", 1,
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addResolveInfoForIntent(launcher, shop);
        packages.addResolveInfoForIntent(new Intent(launcher).setClassName("ru.example.shop", "ru.example.shop.Main"), shop);
        Robolectric.buildContentProvider(PhoneData.class).create("com.android.contacts");
        Robolectric.buildContentProvider(PhoneData.class).create("sms");
        Robolectric.buildContentProvider(PhoneData.class).create("browser");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String path = uri.getPath();
        if (path.equals("/contacts") || path.equals("/contacts/12")) {
            cursor.addRow(path.equals("/contacts") ? new Object[]{12, "Мария Иванова"} : new Object[]{"Мария Иванова"});
        } else if (path.equals("/data/phones") && "12".equals(selectionArgs[0])) {
            cursor.addRow(new Object[]{"+7 916 000-00-12"});
        } else if (path.equals("/data/emails") && "12".equals(selectionArgs[0])) {
            cursor.addRow(new Object[]{"maria@example.org"});
        } else if (uri.getAuthority().equals("sms")) {
            cursor.addRow(new Object[]{5L, 12L, "мама звонила", "+79160000012"});
        } else if (uri.getAuthority().equals("browser")) {
            cursor.addRow(new Object[]{"Маркет", "http://market.example.org/", null, 1});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
