/*
 * Runs a purchase screen that charges a list of goods against a chosen card's balance. A card
 * picked in CardSearchActivity comes back through onActivityResult and sets the balance. Goods
 * then arrive as ShopGoods events on the default EventBus and are merged into shopList.
 * calulateAmount recomputes the totals after every change and splits the order between the card
 * and other payment. settle posts the cart and those totals, then hands the new order to
 * CardPayMiddelActivity. No goods can be added until a card with a non-zero balance is chosen.
 */
package com.telrelix.huiboss.old;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrelix.huiboss.BaseActivity;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.DialogUtil;
import com.telrelix.huiboss.util.ToastUtil;
import com.net.myokhttp.BaseResp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OldShopActivity extends BaseActivity {

    TextView userNameTx;
    TextView userPhoneTx;
    TextView cardNumTx;
    TextView balanceTx;
    View emptyV;

    ListView listView;

    ShopGoodsListAdapter adapter;
    /**
     * Cart lines; the add, merge and delete paths edit this list and then refresh the adapter it
     * was handed at setDataList.
     */
    List<ShopGoods> shopList = new ArrayList<>();

    /**
     * Only REQUEST_CARD is acted on in onActivityResult; the GoodsListActivity result is not read
     * there.
     */
    int REQUEST_CARD = 10;
    int REQUEST_GOODS = 11;

    TextView totalAmountTx;
    TextView cardAmountTx;
    TextView orderAmountTx;
    TextView otherAmountTx;

    /**
     * Rewritten by calulateAmount on every cart or card change and read by isExceed and settle, so
     * they always reflect the last recompute.
     */
    float pro_amount;
    float order_amount;
    float card_amount;
    float other_amount;

    OldCard oldCard;
    /**
     * Stays 0 until a card is chosen, which keeps the add-goods button blocked.
     */
    float balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_shop);

        // Paired with the unregister in onDestroy; without it onEvent never receives goods.
        EventBus.getDefault().register(this);

        back();
        title("助老卡购买");

        findViewById(R.id.cardv).setOnClickListener(this);
        findViewById(R.id.add_goods).setOnClickListener(this);
        userNameTx = findViewById(R.id.user_name);
        userPhoneTx = findViewById(R.id.user_phone);
        cardNumTx = findViewById(R.id.card_num);
        balanceTx = findViewById(R.id.balance);

        emptyV = findViewById(R.id.empty);

        listView = findViewById(R.id.listview);
        adapter = new ShopGoodsListAdapter();
        // Deletion waits for the dialog's confirm button, and the position is the row index the
        // adapter captured when it bound that row.
        adapter.setActionListener(new ShopGoodsListAdapter.ActionListener() {
            @Override
            public void onDel(int position) {
                DialogUtil.confirm(context, "确定删除该商品?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After removing by index, the list, the empty view and all totals are
                        // refreshed so they match the shorter cart.
                        shopList.remove(position);
                        adapter.notifyDataSetChanged();
                        emptyV.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
                        calulateAmount();
                    }
                });
            }
        });
        adapter.setDataList(shopList);
        listView.setAdapter(adapter);


        totalAmountTx = findViewById(R.id.total_amount);
        orderAmountTx = findViewById(R.id.order_amount);
        cardAmountTx = findViewById(R.id.card_pay_amount);
        otherAmountTx = findViewById(R.id.other_pay_amount);
        findViewById(R.id.settle).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds an incoming line, first checking the card balance unless the cart is empty. A line with
     * the same product id and tag id is merged by adding its number: 2 of an item plus 3 of the
     * same tag becomes one row of 5, while a different tag gets its own row.
     */
    @Subscribe
    public void onEvent(ShopGoods goods) {
        if (!shopList.isEmpty()) {
            if (isExceed(goods)) return;
        }
        // merge with an existing line of the same product and tag
        boolean isExist = false;
        for (ShopGoods goods1 : shopList) {
            if (goods1.getP_id().equals(goods.getP_id()) && goods1.getTagid().equals(goods.getTagid())) {
                goods1.setNumber(goods1.getNumber() + goods.getNumber());
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            shopList.add(goods);
        }
        adapter.notifyDataSetChanged();
        emptyV.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        calulateAmount();
    }

    private void calulateAmount() {
        pro_amount = 0;
        for (ShopGoods goods : shopList) {
            // Prices are strings, so a non-numeric price makes Float.valueOf throw
            // NumberFormatException.
            float price = Float.valueOf(goods.getPrice());
            pro_amount += price * goods.getNumber();
        }
        order_amount = pro_amount;
        card_amount = Math.min(balance, order_amount);
        other_amount = order_amount - card_amount;
        totalAmountTx.setText("￥" + String.format("%.2f", pro_amount));
        orderAmountTx.setText("￥" + String.format("%.2f", order_amount));
        cardAmountTx.setText("￥" + String.format("%.2f", card_amount));
        otherAmountTx.setText("￥" + String.format("%.2f", other_amount));
    }

    /**
     * Returns true and shows a toast when the new line would push the order past the balance. For
     * example, an order of 40, a balance of 50 and an added 3 × 4 = 12 gives 52 > 50, so the line
     * is rejected. A cart holding exactly one line with the same product and tag skips the check.
     */
    private boolean isExceed(ShopGoods goods) {
        if (shopList.size() == 1) {
            ShopGoods goods1 = shopList.get(0);
            if (goods1.getP_id().equals(goods.getP_id()) && goods1.getTagid().equals(goods.getTagid())) {
                return false;
            }
        }
        float add = Float.valueOf(goods.getPrice()) * goods.getNumber();
        if (add + order_amount > balance) {
            ToastUtil.show(context, "助老卡余额不足");
            return true;
        }
        return false;
    }

    /**
     * Shows the chosen card and parses its balance string, then recomputes so the card/other split
     * follows the new balance.
     */
    private void setCard() {
        userNameTx.setText(oldCard.getName());
        userPhoneTx.setText("联系电话：" + oldCard.getPhone());
        cardNumTx.setText("卡号：" + oldCard.getCard());
        balanceTx.setText(oldCard.getBalance());
        balance = Float.valueOf(oldCard.getBalance());
        calulateAmount();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.cardv:
                intent.setClass(context, CardSearchActivity.class);
                startActivityForResult(intent, REQUEST_CARD);
                break;
            case R.id.add_goods:
                // Both guards return before any activity starts.
                if (oldCard == null) {
                    ToastUtil.show(context, "请选择助老人");
                    return;
                }
                if (balance == 0) {
                    ToastUtil.show(context, "助老卡金额不足");
                    return;
                }
                intent.setClass(context, GoodsListActivity.class);
                startActivityForResult(intent, REQUEST_GOODS);
                break;
            case R.id.settle:
                settle();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search leaves the previous card and balance in place; the card comes back as
        // a Serializable extra named "card".
        if (requestCode == REQUEST_CARD && resultCode == RESULT_OK) {
            oldCard = (OldCard) data.getSerializableExtra("card");
            setCard();
        }
    }

    /**
     * Returns early without a request when no card or no goods are chosen. Otherwise it fills the
     * inherited paramMap with the card id, the cart as JSON and the four totals with two decimals,
     * and posts it while the loading dialog is shown.
     */
    private void settle() {
        if (oldCard == null) {
            ToastUtil.show(context, "请选择老人");
            return;
        }
        if (adapter.isEmpty()) {
            ToastUtil.show(context, "请选择商品");
            return;
        }
        loadDialog.show();
        paramMap.put("p_id", oldCard.getId());
        Gson gson = new Gson();
        // The whole ShopGoods list is serialised field by field, so fields added to ShopGoods also
        // go to the server.
        paramMap.put("products", gson.toJson(shopList));
        paramMap.put("pro_amount", String.format("%.2f", pro_amount));
        paramMap.put("order_amount", String.format("%.2f", order_amount));
        paramMap.put("card_amount", String.format("%.2f", card_amount));
        paramMap.put("other_amount", String.format("%.2f", other_amount));

        String url = Url.API_URL + "/submitOrder/submit_order";
        MyOkHttp.getInstance().post(url, paramMap, new GsonCallback<BaseResp<OldOrderResp>>() {
            @Override
            public void onFailure(int code) {
                loadDialog.dismiss();
                ToastUtil.show(context,"网络异常");
            }

            @Override
            public void onSuccess(BaseResp<OldOrderResp> resp) {
                loadDialog.dismiss();
                // On a success response the screen closes and the payment screen gets the order id
                // and both amounts; otherwise the server message is shown and the cart stays.
                if (resp.isSuccess()) {
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(context, CardPayMiddelActivity.class);
                    intent.putExtra("oid",resp.getData().getOrder_id());
                    intent.putExtra("card",String.format("%.2f", card_amount));
                    intent.putExtra("other",String.format("%.2f", other_amount));
                    startActivity(intent);
            		finish();
            	} else {
            	    ToastUtil.show(context,resp.getMsg());
            	}
            }
        });

    }
}
