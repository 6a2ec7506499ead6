/*
 * Lists the signed-in user's goods comments page by page, with CommentAdatper in the list view
 * supplied by MyListFragment. onViewCreated styles the list and opens CommentDetailActivity for a
 * tapped row. onActivityCreated runs after it; it creates the adapter, answers appeal taps with a
 * dial-confirmation dialog and loads the current page. getData fetches one page from the
 * GoodsEvaluateList endpoint. It replaces the rows for page 1, appends them for later pages, and
 * records the page in mPage only when the request succeeds.
 */
package com.telrelix.huiboss.comment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telrelix.huiboss.MyApp;
import com.telrelix.huiboss.MyListFragment;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.contant.Url;
import com.telrelix.huiboss.net.GsonCallback;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.OnClickListener;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.callback.ConfigButton;
import com.mylhyl.circledialog.params.ButtonParams;
import com.net.myokhttp.BaseResp;

public class CommentFragment extends MyListFragment {

    CommentAdatper adatper;

    /**
     * The arguments Bundle is empty, and nothing is read from it in this class.
     */
    public static CommentFragment newInstance() {
        Bundle args = new Bundle();
        CommentFragment fragment = new CommentFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setDivider(getResources().getDrawable(R.drawable.divider_space));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.setClass(getContext(), CommentDetailActivity.class);
                // adatper is assigned in onActivityCreated, which runs after onViewCreated, so it
                // exists by the time a row can be tapped. The row's id becomes the "id" extra that
                // CommentDetailActivity reads.
                intent.putExtra("id", adatper.getItem(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adatper = new CommentAdatper();
        listView.setAdapter(adatper);
        adatper.setOnChildListener(new CommentAdatper.OnChildListener() {
            @Override
            public void onChildClick(View view, Comment comment) {
                Log.e("click", "执行");
                // The adapter reports only taps on the appeal view, so this check passes for its
                // calls; the dialog then offers to dial the comment's own mobile number.
                if (view.getId() == R.id.appeal) {
                    Log.e("click", "执行1");
                    new CircleDialog.Builder()
                            .setText("是否拨打平台客服电话进行申诉")
                            .setTextColor(getResources().getColor(R.color.black))
                            .setWidth(0.7f)
                            .setPositive("确定", new OnClickListener() {
                                @Override
                                protected void onclick(View v) {

                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + comment.getMobile()));
                                    startActivity(intent);
                                }
                            }).configPositive(new ConfigButton() {
                        @Override
                        public void onConfig(ButtonParams params) {
                            params.textColor = getResources().getColor(R.color.orange);
                        }
                    }).setNegative("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                            .show(getChildFragmentManager());
                }
            }
        });
        // The loading dialog is shown only before this first load; getData does not show it, and
        // loadComplete runs whenever a request ends.
        loadDialog.show();
        getData(mPage);
    }

    @Override
    public void getData(final int page) {
        String url = Url.API_URL + "/GoodsEvaluate/GoodsEvaluateList";
        // Example: if page 3 loads successfully, its rows are appended and mPage becomes 3; if it
        // fails, mPage stays at 2, so the same page can be requested again.
        paramMap.put("p", String.valueOf(page));
        paramMap.put("uid", MyApp.mUser.getUid());
        MyOkHttp.getInstance().get(url, paramMap, new GsonCallback<BaseResp<ListComment<Comment>>>() {
            @Override
            public void onSuccess(BaseResp<ListComment<Comment>> resp) {
                loadComplete();
                if (resp.isSuccess()) {
                    resp.getData().getOrderScore();
                    if (page == 1) {
                        // Page 1 clears the existing rows first, so a refresh does not repeat
                        // them.
                        adatper.clearData();
                    }
                    mPage = page;
                    adatper.addData(resp.getData().getOrderScore());
                    // The empty state follows the adapter's total row count, not just the rows of
                    // this page.
                    setEmpty(adatper.isEmpty());
                }
            }

            @Override
            public void onFailure(int code) {
                loadComplete();
            }
        });
    }
}
