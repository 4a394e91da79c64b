/*
 * Robolectric tests for the application's start-up and for the storage and helper layer it rests
 * on: preferences, GET-url building, the local cart database and the three-level region database.
 * setUp calls HomeDb.setManagerNull before each test, so the cart test gets its HomeDb from
 * getInstance rather than one left from an earlier test.
 */
package com.elraren.didi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.elraren.didi.app.bean.Area;
import com.elraren.didi.app.bean.Cart;
import com.elraren.didi.app.config.HomeConfig;
import com.elraren.didi.app.db.HomeDb;
import com.elraren.didi.app.db.LocalDb;
import com.elraren.didi.app.db.SystemPreferences;
import com.elraren.didi.app.utils.StringUtil;
import com.elraren.didi.xutils.db.sqlite.Selector;
import com.elraren.didi.xutils.db.sqlite.WhereBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** The Application start and the stores and helpers that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Before
    public void setUp() {
        HomeDb.setManagerNull();
    }

    @Test
    public void applicationStartKeepsItsSettings() {
        // Robolectric creates the application from the manifest, so the cast confirms that
        // BaseApplication is the application class and registers itself as the instance.
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertTrue(BaseApplication.getInstance() == app);
        assertFalse(SystemPreferences.getString(HomeConfig.KEY_INSTALLTION_ID).isEmpty());
        assertEquals("dididuobao", SystemPreferences.getString(HomeConfig.KEY_PACKAGE_NAME));
        assertEquals(1, SystemPreferences.getInt(HomeConfig.KEY_SET_VERSION_CODE, 0));
        assertEquals("1.0.0", SystemPreferences.getString(HomeConfig.KEY_SET_VERSION_NAME));
        // No sign-in has happened, so no user is set.
        assertNull(app.user);
    }

    @Test
    public void preferencesAnswerEmptyForMissingKeysAndKeepValues() {
        // A missing key reads as the empty string, not null.
        assertEquals("", SystemPreferences.getString("nothing"));
        SystemPreferences.save(HomeConfig.KEY_TOKEN, "abc");
        // Reading with the literal "token" shows that KEY_TOKEN stores under that name.
        assertEquals("abc", SystemPreferences.getString("token"));
        SystemPreferences.remove(HomeConfig.KEY_TOKEN);
        assertEquals("", SystemPreferences.getString(HomeConfig.KEY_TOKEN));
    }

    @Test
    public void getUrlEncodesChineseValues() {
        // LinkedHashMap keeps insertion order, so the query is keyword then page; the space
        // becomes "+" and the Chinese text its UTF-8 percent bytes, and startsWith still allows
        // anything appended after.
        HashMap<String, String> params = new LinkedHashMap<>();
        params.put("keyword", "手机 壳");
        params.put("page", "1");
        String url = StringUtil.appendGetUrl(params, HomeConfig.GET_GOODS_LIST);
        assertTrue(url, url.startsWith(HomeConfig.GET_GOODS_LIST + "?keyword=%E6%89%8B%E6%9C%BA+%E5%A3%B3&page=1"));
    }

    @Test
    public void localCartIsKeptByProductId() {
        HomeDb<Cart> db = HomeDb.getInstance(RuntimeEnvironment.getApplication());
        // On an empty table queryAll returns null, not an empty list.
        assertNull(db.queryAll(new Cart()));
        Cart cart = new Cart();
        cart.setProduct_id("7");
        cart.setNums(2);
        db.save(cart);
        Cart other = new Cart();
        other.setProduct_id("8");
        other.setNums(1);
        db.save(other);
        cart.setNums(5);
        // Only the nums column of the product 7 row is updated; the query then finds one row with
        // 5, and the delete leaves only product 8.
        db.update(cart, WhereBuilder.b("product_id", "=", "7"), "nums");
        ArrayList<Cart> rows = db.queryAllOfWhere(new Cart(), Selector.from(Cart.class).where(WhereBuilder.b("product_id", "=", "7")));
        assertEquals(1, rows.size());
        assertEquals(5, rows.get(0).getNums());
        db.delDataWhere(new Cart(), WhereBuilder.b("product_id", "=", "7"));
        assertEquals(1, db.queryAll(new Cart()).size());
    }

    @Test
    public void regionsComeInThreeLevels() {
        LocalDb db = new LocalDb(RuntimeEnvironment.getApplication());
        // Parent id 0 lists the provinces, a province's id lists its cities, a city's id lists its
        // districts, and -1 lists nothing.
        ArrayList<Area> provinces = db.getAreas(0);
        assertFalse(provinces.isEmpty());
        ArrayList<Area> cities = db.getAreas(provinces.get(0).getId());
        assertFalse(cities.isEmpty());
        assertFalse(db.getAreas(cities.get(0).getId()).isEmpty());
        assertTrue(db.getAreas(-1).isEmpty());
    }
}
