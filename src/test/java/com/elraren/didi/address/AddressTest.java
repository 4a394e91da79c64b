/*
 * Robolectric tests that drive the address-management, address-form, virtual-account,
 * goods-address-choice and top-up screens with clicks and typed text, then check both the screens
 * and the rows in the backend's state tables. Each test starts the backend with server(), signs
 * in, and then builds or opens the activities. Results are not passed back between screens on
 * their own, so the tests hand each result code up the chain with receiveResult, in the order the
 * screens would return them. The helpers unwrap header adapters, read the texts of a row, type
 * into fields, pick a region from the area dialogs and simulate a finger swipe on a row. The
 * seeded data gives the manage list three rows and the won-goods list seven items, and several
 * checks count from those numbers.
 */
package com.elraren.didi.address;

import static com.elraren.didi.TestSupport.next;
import static com.elraren.didi.TestSupport.open;
import static com.elraren.didi.TestSupport.server;
import static com.elraren.didi.TestSupport.signIn;
import static com.elraren.didi.TestSupport.texts;
import static com.elraren.didi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.elraren.didi.R;
import com.elraren.didi.TestSupport;
import com.elraren.didi.app.activity.AccountNumberFail;
import com.elraren.didi.app.activity.AccountNumberSuccess;
import com.elraren.didi.app.activity.AddVertualAddress;
import com.elraren.didi.app.activity.AddressInfoActivity;
import com.elraren.didi.app.activity.AddressManageActivity;
import com.elraren.didi.app.activity.ChoiceGoodsAddressActivity;
import com.elraren.didi.app.activity.ChoiceVirtualAddressActivity;
import com.elraren.didi.app.activity.EditVertualAddressActivity;
import com.elraren.didi.app.activity.ExchangeWebActivity;
import com.elraren.didi.app.activity.MyGetGoodsActivity;
import com.elraren.didi.app.activity.SubmitAccountNumberActivity;
import com.elraren.didi.app.activity.tabhost.TabHostActivity;
import com.elraren.didi.app.bean.GetGoods;
import com.elraren.didi.app.customView.pulltorefresh.PullToRefreshListView;
import com.elraren.didi.server.BackendServer;
import com.elraren.didi.server.State;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Delivery addresses and virtual accounts: management, editing, and the choices for won goods and top-ups. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so whatever TestSupport.finish tears down is not
        // carried into the next test.
        TestSupport.finish();
    }

    @Test
    public void manageListsAddressesThenAccountsDeletesAndOpensEditors() {
        // s.state is the set of tables that later assertions query directly, for example
        // virtual_addresses by id.
        BackendServer s = server();
        signIn();
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TabHost host = tabs.findViewById(R.id.tabhost);
        // Tabs are hosted and the fifth tab (index 4) is selected, then idleFor(500) lets its
        // content settle before its goods-address entry is clicked.
        TestSupport.hostTabs(host);
        host.setCurrentTab(4);
        TestSupport.idleFor(500);
        tabs.findViewById(R.id.layout_goods_ads).performClick();
        // next(tabs) yields the activity that the click started.
        Activity m = next(tabs);
        assertTrue(m instanceof AddressManageActivity);
        ListView lv = m.findViewById(R.id.lv_address);
        // The list loads asynchronously, so waitFor polls until the adapter holds the three seeded
        // rows.
        waitFor(() -> data(lv).getCount() == 3);
        assertEquals("地址管理", text(m, R.id.title_tv));
        // containsAll is used because a row also carries other labels; the rendered texts are
        // passed as the failure message, so a mismatch shows what was drawn.
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("实物收货地址", "张三", "13800138000", "广东省 广州市 天河区 体育西路1号")));
        assertTrue(row(lv, 1).toString(), row(lv, 1).containsAll(List.of("支付宝账号", "zhangsan@example.com", "张三")));
        // one header card for all the virtual accounts
        assertEquals(List.of("删除", "13800138000"), row(lv, 2));

        // a row opens its editor
        data(lv).getView(0, null, lv).findViewById(R.id.layout_front).performClick();
        // getNextStartedActivity consumes the recorded intent, so each later check sees only the
        // intent from its own click; flag 1 is the edit mode, while the add path below gives flag
        // 2.
        Intent edit = shadowOf(m).getNextStartedActivity();
        assertEquals(AddressInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("flag", 0));
        data(lv).getView(1, null, lv).findViewById(R.id.layout_front).performClick();
        Intent vir = shadowOf(m).getNextStartedActivity();
        assertEquals(EditVertualAddressActivity.class.getName(), vir.getComponent().getClassName());
        // The Alipay row sends kind "tb" to the virtual editor, the same kind that the
        // virtual-account test uses to open the Alipay form.
        assertEquals("tb", vir.getStringExtra(EditVertualAddressActivity.VERTUAL_TYPE));

        // the row's delete button (behind the swipe) deletes it
        data(lv).getView(1, null, lv).findViewById(R.id.tv_delete).performClick();
        // The count drops to 2 as soon as the click is handled, before the server replies; waitFor
        // then checks that virtual address 1 is gone from the server as well.
        assertEquals(2, data(lv).getCount());
        waitFor(() -> s.state.find("virtual_addresses", "id", 1) == null);

        // add: real, virtual or cancel
        m.findViewById(R.id.tv_affirm).performClick();
        // The add button shows a chooser dialog, and the same dialog object is reused after each
        // later click on tv_affirm, so choose stays valid below.
        Dialog choose = ShadowDialog.getLatestDialog();
        assertTrue(choose.isShowing());
        choose.findViewById(R.id.tv_cancel).performClick();
        assertFalse(choose.isShowing());
        // Cancel only closes the chooser; no activity is started.
        assertNull(shadowOf(m).getNextStartedActivity());
        m.findViewById(R.id.tv_affirm).performClick();
        choose.findViewById(R.id.tv_choose_vir_addr).performClick();
        assertEquals(AddVertualAddress.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.findViewById(R.id.tv_affirm).performClick();
        choose.findViewById(R.id.tv_choose_real_addr).performClick();
        // The real-address choice opens the form with flag 2, the add mode.
        assertEquals(2, shadowOf(m).getNextStartedActivity().getIntExtra("flag", 0));
    }

    @Test
    public void deliveryAddressIsAddedEditedAndDeleted() {
        BackendServer s = server();
        signIn();
        // manage() waits for the three seeded rows, so the count of 4 below shows that exactly one
        // row was added.
        AddressManageActivity m = manage();
        m.findViewById(R.id.tv_affirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_real_addr).performClick();
        Activity info = next(m);
        assertEquals("添加收货地址", text(info, R.id.title_tv));
        type(info, R.id.et_name, "李雷");
        type(info, R.id.et_mobile, "13911112222");
        pickRegion(info, "浙江省", "杭州市", "西湖区");
        assertEquals("浙江省 杭州市 西湖区", text(info, R.id.tv_addrs).trim());
        type(info, R.id.et_addrs_info, "文一路5号");
        type(info, R.id.et_postcode, "310000");
        info.findViewById(R.id.layout_check).performClick();
        info.findViewById(R.id.tv_save).performClick();
        // The save goes to the server first; the form finishes only after the reply, with result
        // 11.
        waitFor(info::isFinishing);
        assertEquals(11, shadowOf(info).getResultCode());
        Map<String, Object> row = s.state.find("addresses", "address", "文一路5号");
        // The chosen district is stored as its area number, 330106, not as names.
        assertEquals(330106, State.num(row.get("area")));
        // The result is fed to the manage screen by hand; on code 11 it reloads, and the new
        // address then shows as row 0.
        shadowOf(m).receiveResult(new Intent(m, AddressInfoActivity.class), 11, null);
        ListView lv = m.findViewById(R.id.lv_address);
        waitFor(() -> data(lv).getCount() == 4);
        assertTrue(row(lv, 0).toString(), row(lv, 0).containsAll(List.of("李雷", "浙江省 杭州市 西湖区 文一路5号")));

        // edit it
        data(lv).getView(0, null, lv).findViewById(R.id.layout_front).performClick();
        Activity edit = next(m);
        assertEquals("编辑收货地址", text(edit, R.id.title_tv));
        assertEquals("13911112222", text(edit, R.id.et_mobile));
        // 只换了省、没选市区：不能带着旧的市区保存
        pickRegion(edit, "广东省");
        // Cancelling the city dialog leaves only the province chosen.
        ShadowDialog.getLatestDialog().cancel();
        edit.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
        pickRegion(edit, "浙江省", "杭州市", "西湖区");
        type(edit, R.id.et_addrs_info, "文二路6号");
        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        // row is the same map that was found before the edit, so the new address in it shows the
        // server updated that row in place; the table still having 3 rows shows that no row was
        // inserted.
        assertEquals("文二路6号", row.get("address"));
        assertEquals(3, s.state.table("addresses").size());

        // delete it
        Activity del = open(AddressInfoActivity.newIntent(m, addressOf(m, lv, 0), 1, false, false, ""));
        del.findViewById(R.id.right_btn).performClick();
        // right_btn only asks for confirmation; tv_right on that dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(del::isFinishing);
        assertEquals(11, shadowOf(del).getResultCode());
        assertNull(s.state.find("addresses", "address", "文二路6号"));
    }

    @Test
    public void addressFormRefusesEachMissingOrMalformedField() {
        server();
        signIn();
        // A null address with flag 2 opens an empty add form, which hides the delete button.
        Activity info = open(AddressInfoActivity.newIntent(RuntimeEnvironment.getApplication(), null, 2, false, false, ""));
        assertEquals(View.GONE, info.findViewById(R.id.right_btn).getVisibility());
        // Each step is an action followed by the toast expected on save: "" saves with nothing
        // typed, "id:value" types into the view with that id name, "region" picks a region, and a
        // null toast means the step only types. Each toast names the first field still wrong, so
        // fields are filled one at a time; for example, once et_name is set the save asks for the
        // mobile, and the seven-digit "1391111" gets the malformed-mobile message.
        String[][] steps = {
                {"", "请输入收件人姓名"}, {"et_name:韩梅梅", "请输入您的手机号"}, {"et_mobile:1391111", info.getString(R.string.error_mobile_hint)},
                {"et_mobile:13911112222", "请选择所在区域"}, {"region", "请输入您的详细地址"},
                {"et_addrs_info:中山路1号", null}, {"et_postcode:1234", "请输入您六位数邮编"}};
        for (String[] step : steps) {
            if ("region".equals(step[0])) {
                pickRegion(info, "江苏省", "南京市", "玄武区");
            } else if (!step[0].isEmpty()) {
                String[] kv = step[0].split(":");
                // getIdentifier turns the id name, such as "et_name", into its R.id value at run
                // time.
                type(info, info.getResources().getIdentifier(kv[0], "id", info.getPackageName()), kv[1]);
            }
            // A step with a null toast is not followed by a save.
            if (step[1] == null) continue;
            info.findViewById(R.id.tv_save).performClick();
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        // No step got past every check, so the form never finished.
        assertFalse(info.isFinishing());
    }

    @Test
    public void virtualAccountIsAddedCheckedRefusedTwiceEditedAndDeleted() {
        BackendServer s = server();
        signIn();
        AddressManageActivity m = manage();
        m.findViewById(R.id.tv_affirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_vir_addr).performClick();
        Activity kinds = next(m);
        kinds.findViewById(R.id.tv_add_vertual_qq).performClick();
        Activity qq = next(kinds);
        assertEquals("添加充值QQ号", text(qq, R.id.title_tv));
        // The QQ form is tried empty, then with the four-digit "1234", and each try gets its own
        // toast; only "12345678" is saved.
        qq.findViewById(R.id.confirm).performClick();
        assertEquals("请输入QQ号", ShadowToast.getTextOfLatestToast());
        type(qq, R.id.value, "1234");
        qq.findViewById(R.id.confirm).performClick();
        assertEquals("请输入正确的QQ号", ShadowToast.getTextOfLatestToast());
        type(qq, R.id.value, "12345678");
        qq.findViewById(R.id.confirm).performClick();
        waitFor(qq::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Results are fed up the chain by hand: the kind chooser receives 11 and passes 11 on as
        // its own result, then the manage screen receives it and reloads to four rows, with the
        // new QQ account at row 3.
        shadowOf(kinds).receiveResult(new Intent(kinds, EditVertualAddressActivity.class), 11, null);
        assertEquals(11, shadowOf(kinds).getResultCode());
        shadowOf(m).receiveResult(new Intent(m, AddVertualAddress.class), 11, null);
        ListView lv = m.findViewById(R.id.lv_address);
        waitFor(() -> data(lv).getCount() == 4);
        assertTrue(row(lv, 3).toString(), row(lv, 3).contains("12345678"));

        // per-kind checks; an account already listed is refused
        Activity ali = open(EditVertualAddressActivity.newIntent(m, "tb", null));
        type(ali, R.id.value, "zhangsan@example.com");
        ali.findViewById(R.id.confirm).performClick();
        assertEquals("请填写账号认证的对应姓名", ShadowToast.getTextOfLatestToast());
        type(ali, R.id.name, "张三");
        type(ali, R.id.value, "zhangsan");
        ali.findViewById(R.id.confirm).performClick();
        assertEquals(ali.getString(R.string.error_account_hint), ShadowToast.getTextOfLatestToast());
        type(ali, R.id.value, "zhangsan@example.com");
        ali.findViewById(R.id.confirm).performClick();
        assertEquals("该支付宝账号已存在", ShadowToast.getTextOfLatestToast());
        // The "dh" editor is checked the same way: the seven-digit number is refused, then the
        // seeded 13800138000 is refused as a duplicate.
        Activity phone = open(EditVertualAddressActivity.newIntent(m, "dh", null));
        type(phone, R.id.value, "1380013");
        phone.findViewById(R.id.confirm).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.value, "13800138000");
        phone.findViewById(R.id.confirm).performClick();
        assertEquals("该手机号已存在", ShadowToast.getTextOfLatestToast());

        // edit the QQ number, then delete it
        data(lv).getView(3, null, lv).findViewById(R.id.layout_front).performClick();
        Activity edit = next(m);
        assertEquals("编辑充值QQ号", text(edit, R.id.title_tv));
        type(edit, R.id.value, "87654321");
        edit.findViewById(R.id.confirm).performClick();
        waitFor(edit::isFinishing);
        Map<String, Object> row = s.state.find("virtual_addresses", "account", "87654321");
        // After the edit the row for the new number still has user_id 1.
        assertEquals(1, State.num(row.get("user_id")));
        // Reopening the editor's own intent gives an editor for the same account, whose right_btn
        // deletes it.
        Activity del = open(edit.getIntent());
        del.findViewById(R.id.right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitFor(del::isFinishing);
        assertEquals(11, shadowOf(del).getResultCode());
        assertNull(s.state.find("virtual_addresses", "account", "87654321"));
    }

    @Test
    public void deliveryAddressChosenForWonGoodsMovesTheOrderOn() {
        BackendServer s = server();
        signIn();
        // wonGoods waits for all seven won items; item 0 needs a delivery address, so tapping it
        // opens the goods-address choice.
        MyGetGoodsActivity won = wonGoods();
        Activity choice = tapWon(won, 0);
        assertTrue(choice instanceof ChoiceGoodsAddressActivity);
        ListView lv = choice.findViewById(R.id.lv_adds);
        // waitFor needs the adapter to be set and to hold the one seeded delivery address before a
        // row is built from it.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        View rowView = lv.getAdapter().getView(0, null, lv);
        assertTrue(texts(rowView).contains("广东省 广州市 天河区 体育西路1号"));
        rowView.findViewById(R.id.layout_front).performClick();
        Activity confirm = next(choice);
        assertEquals("确定地址", text(confirm, R.id.title_tv));
        assertEquals("确定收货地址", text(confirm, R.id.tv_save));
        confirm.findViewById(R.id.layout_choice_time).performClick();
        // The time picker is a PopupWindow whose content is a ListView; item 1's text is read
        // before the click, so the check does not depend on what the list offers.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView times = (ListView) pop.getContentView();
        String time = (String) times.getAdapter().getItem(1);
        times.performItemClick(null, 1, 1);
        assertEquals(time, text(confirm, R.id.tv_time_value));
        type(confirm, R.id.et_order_remark, "请工作日送");
        confirm.findViewById(R.id.tv_save).performClick();
        waitFor(confirm::isFinishing);
        // The confirm page ends with result 22, and order 11 then has status 1, address_id 1 and
        // the typed remark.
        assertEquals(22, shadowOf(confirm).getResultCode());
        Map<String, Object> order = s.state.find("orders", "id", 11);
        assertEquals(1, State.num(order.get("status")));
        assertEquals(1, State.num(order.get("address_id")));
        assertEquals("请工作日送", order.get("mark_text"));

        // The choice screen, given 22, finishes itself with result 11; the won list reloads on 11
        // and shows the item as status 1.
        shadowOf(choice).receiveResult(new Intent(choice, AddressInfoActivity.class), 22, null);
        assertTrue(choice.isFinishing());
        assertEquals(11, shadowOf(choice).getResultCode());
        shadowOf(won).receiveResult(new Intent(won, ChoiceGoodsAddressActivity.class), 11, null);
        GetGoods g = (GetGoods) data(wonList(won)).getItem(0);
        assertEquals("等待商品派发", g.getStatus_name());
        assertEquals(1, g.getStatus());

        // the order takes one address only
        Activity again = open(confirm.getIntent());
        again.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "该订单已确认收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void accountChosenForTopUpIsConfirmedAndSubmitted() {
        BackendServer s = server();
        signIn();
        // status_type "1" on order 16 makes picking the phone account open the submit page;
        // without this edit the same item opens the exchange web page, as a later test shows.
        s.state.find("orders", "id", 16).put("status_type", "1");
        MyGetGoodsActivity won = wonGoods();
        Activity choice = tapWon(won, 3);
        assertEquals("选择充值手机号", text(choice, R.id.title_tv));
        ListView lv = choice.findViewById(R.id.lv_adds);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.layout_front).performClick();
        Activity submit = next(choice);
        assertTrue(submit instanceof SubmitAccountNumberActivity);
        assertEquals("确认手机号", text(submit, R.id.title_tv));
        // The number field starts with the seeded account.
        assertEquals("13800138000", text(submit, R.id.et_num));

        // a changed number is saved to the account first, then the order is submitted
        type(submit, R.id.et_num, "13911112222");
        // Submit first shows a confirmation dialog with the number and the face value.
        submit.findViewById(R.id.tv_submit).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).toString(), texts(dialog).containsAll(List.of("您确定充值到此号码吗？", "手机号：13911112222", "充值面额：200元")));
        dialog.findViewById(R.id.tv_right_btn).performClick();
        // peekNextStartedActivity leaves the intent in place, so next(submit) below can still take
        // it.
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        // The account row is updated to the typed number, and order 16 moves to status 1.
        assertEquals("13911112222", s.state.find("virtual_addresses", "id", 2).get("account"));
        assertEquals(1, State.num(s.state.find("orders", "id", 16).get("status")));
        Activity ok = next(submit);
        assertTrue(ok instanceof AccountNumberSuccess);
        assertEquals("下单成功", text(ok, R.id.title_tv));
        assertEquals("13911112222", text(ok, R.id.iv_number_number));
        assertEquals("200元", text(ok, R.id.iv_number_money));
        ok.onBackPressed();
        // Back from the success page returns 888, which is handed to submit, then to choice, which
        // passes 888 on; the won list then reloads item 3 with its new status name.
        assertEquals(888, shadowOf(ok).getResultCode());
        shadowOf(submit).receiveResult(new Intent(submit, AccountNumberSuccess.class), 888, null);
        shadowOf(choice).receiveResult(new Intent(choice, SubmitAccountNumberActivity.class), 888, null);
        assertEquals(888, shadowOf(choice).getResultCode());
        shadowOf(won).receiveResult(new Intent(won, ChoiceVirtualAddressActivity.class), 888, null);
        assertEquals("信息审核中", ((GetGoods) data(wonList(won)).getItem(3)).getStatus_name());
    }

    @Test
    public void directTopUpIsDoneAtOnceAndAnEditedAlipayNameIsShown() {
        BackendServer s = server();
        signIn();
        // These state edits come before wonGoods, because the won list is loaded from this state
        // when the activity starts.
        s.state.find("orders", "id", 17).put("status", 0L);
        s.state.find("orders", "id", 16).put("delivery_id", 5L);
        s.state.find("orders", "id", 16).put("status_type", "1");
        MyGetGoodsActivity won = wonGoods();

        // a direct phone top-up (order 17) is done at once, and the stand-in agrees
        Activity choice = tapWon(won, 6);
        Activity submit = submitFirstAccount(choice);
        Activity ok = next(submit);
        assertEquals("充值成功", text(ok, R.id.title_tv));
        ok.onBackPressed();
        // Each screen's own result code is passed on to its parent, so the test does not hard-code
        // the codes of the direct path.
        shadowOf(submit).receiveResult(new Intent(submit, AccountNumberSuccess.class), shadowOf(ok).getResultCode(), null);
        shadowOf(choice).receiveResult(new Intent(choice, SubmitAccountNumberActivity.class), shadowOf(submit).getResultCode(), null);
        shadowOf(won).receiveResult(new Intent(won, ChoiceVirtualAddressActivity.class), shadowOf(choice).getResultCode(), null);
        assertEquals("订单完成", ((GetGoods) data(wonList(won)).getItem(6)).getStatus_name());
        assertEquals("订单完成", s.state.find("orders", "id", 17).get("status_name"));

        // an Alipay holder's name edited before the submit is saved and shown on the success page
        Activity alipay = tapWon(won, 3);
        // The holder's name is typed before submitting, and both the success page and virtual
        // address 1 show it afterwards.
        Activity confirm = submitFirstAccount(alipay, "李四");
        assertEquals("李四", text(next(confirm), R.id.iv_name_value));
        assertEquals("李四", s.state.find("virtual_addresses", "id", 1).get("name"));
    }

    /** Picks the first account on the choice screen, sets the holder's name where one is given, confirms, and waits for the reply. */
    private static Activity submitFirstAccount(Activity choice, String... name) {
        ListView lv = choice.findViewById(R.id.lv_adds);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.layout_front).performClick();
        Activity submit = next(choice);
        // Only name[0] is used; with no name given, et_name is left as the screen filled it.
        if (name.length > 0) type(submit, R.id.et_name, name[0]);
        submit.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        // Returns once a next activity is recorded, without taking it, so the caller can still
        // take it with next(submit).
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        return submit;
    }

    @Test
    public void topUpWebKindOpensExchangePageAndFailedQqTopUpShowsFailPage() {
        BackendServer s = server();
        signIn();
        MyGetGoodsActivity won = wonGoods();
        Activity choice = tapWon(won, 3);
        // SwipeLv wraps the list so that the delete below can be done with touch events.
        SwipeLv lv = new SwipeLv(choice.findViewById(R.id.lv_adds));
        waitFor(() -> lv.lv.getAdapter() != null && lv.lv.getAdapter().getCount() == 1);
        lv.lv.getAdapter().getView(0, null, lv.lv).findViewById(R.id.layout_front).performClick();
        waitFor(() -> shadowOf(choice).peekNextStartedActivity() != null);
        Intent web = shadowOf(choice).getNextStartedActivity();
        assertEquals(ExchangeWebActivity.class.getName(), web.getComponent().getClassName());
        // Without the status_type edit, item 3 (order 16) opens the exchange web page, with the
        // order id and kind in the url and the order id as rId.
        assertTrue(web.getStringExtra("url").contains("h5/exchange?order_id=16&type=dh"));
        assertEquals("16", web.getStringExtra("rId"));

        // a swipe opens the row's menu; its delete removes the account
        lv.swipeAndDelete(0);
        // The adapter empties at once and the empty-state layout is shown; the server-side delete
        // is checked afterwards with waitFor.
        assertEquals(0, lv.lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.layout_not_address).getVisibility());
        waitFor(() -> s.state.find("virtual_addresses", "id", 2) == null);

        // a QQ direct top-up the server refuses ends on the failure page
        Activity submit = open(new Intent(RuntimeEnvironment.getApplication(), SubmitAccountNumberActivity.class)
                .putExtra("addressId", "3").putExtra("delivery_id", 9).putExtra("orderId", "16")
                .putExtra("face_value", "30").putExtra("accountText", "88886666").putExtra("nameText", ""));
        submit.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        Activity fail = next(submit);
        assertTrue(fail instanceof AccountNumberFail);
        fail.onBackPressed();
        assertEquals(133, shadowOf(fail).getResultCode());
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    /** Drives the swipe-menu list as a finger does: a leftward swipe on a row, then a tap on its "删 除". */
    private static final class SwipeLv {
        final ListView lv;

        SwipeLv(ListView lv) {
            this.lv = lv;
        }

        /**
         * Nothing has laid the list out in a window, so it is measured and laid out at 480 by 800
         * to give it child views; position minus the first visible position turns an adapter
         * position into a child index.
         */
        void swipeAndDelete(int position) {
            lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 480, 800);
            ViewGroup row = (ViewGroup) lv.getChildAt(position - lv.getFirstVisiblePosition());
            float y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            // A down at x 400 then moves to 380, 200 and 20, 10 ms apart, followed by an up at 20,
            // make a 380-pixel leftward drag along the row's vertical centre.
            float[] xs = {400, 380, 200, 20};
            for (int i = 0; i < xs.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], y, 0));
            }
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
            // A positive scrollX shows the row's content slid left, uncovering its menu.
            assertTrue(row.getScrollX() > 0);
            assertTrue(clickLabel(row, "删 除"));
            // Idling the main looper runs posted work, such as the adapter update that the
            // caller's checks then read.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean clickLabel(View v, String label) {
        // Depth-first search: the first TextView whose text equals the label and that has a click
        // listener is clicked; a matching TextView without a listener is passed over and the
        // search goes on. Returns false if no view matches.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickLabel(((ViewGroup) v).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    private static AddressManageActivity manage() {
        // The manage screen is built directly, not through the tabs, and waitFor holds until its
        // three seeded rows have loaded.
        AddressManageActivity m = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        ListView lv = m.findViewById(R.id.lv_address);
        waitFor(() -> data(lv).getCount() == 3);
        return m;
    }

    private static com.elraren.didi.app.bean.Address addressOf(Activity m, ListView lv, int i) {
        // m is not used; the item comes from the unwrapped data adapter.
        return (com.elraren.didi.app.bean.Address) data(lv).getItem(i);
    }

    /** Picks province, city and district in the three area dialogs. */
    private static void pickRegion(Activity info, String... names) {
        // The click opens the first area dialog, and each item click is expected to open the next
        // level, so the latest dialog is looked up again for each name. Fewer names stop early, as
        // the edit test does with only a province. A name that is not found fails with that name
        // as the message; if a name appears twice, the last match is clicked.
        info.findViewById(R.id.layout_addrs).performClick();
        for (String name : names) {
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
            int pos = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(((com.elraren.didi.app.bean.Area) list.getAdapter().getItem(i)).getName())) pos = i;
            }
            assertTrue(name, pos >= 0);
            list.performItemClick(null, pos, pos);
        }
    }

    private static MyGetGoodsActivity wonGoods() {
        MyGetGoodsActivity a = Robolectric.buildActivity(MyGetGoodsActivity.class).setup().get();
        waitFor(() -> data(wonList(a)).getCount() == 7);
        return a;
    }

    private static ListView wonList(Activity a) {
        // The pull-to-refresh widget wraps the actual ListView, which holds the won items.
        return ((PullToRefreshListView) a.findViewById(R.id.lv_my_get_goods)).getRefreshableView();
    }

    private static Activity tapWon(Activity a, int i) {
        // next(a) must find a started activity, so any position that opens nothing fails here.
        wonList(a).performItemClick(null, i, i);
        Activity next = next(a);
        assertNotNull(next);
        return next;
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
     * unwrapping it makes counts and positions refer to data rows only.
     */
    private static BaseAdapter data(ListView lv) {
        ListAdapter ad = lv.getAdapter();
        if (ad instanceof HeaderViewListAdapter) ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
        return (BaseAdapter) ad;
    }

    private static List<String> row(ListView lv, int i) {
        View v = data(lv).getView(i, null, lv);
        // Zero specs are UNSPECIFIED, so the freshly built row is measured before its texts are
        // read.
        v.measure(0, 0);
        return texts(v);
    }
}
