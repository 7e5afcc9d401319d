/*
 * Shows a paged list of articles fetched with Volley and parsed with Gson. initData creates the
 * queue, the shared list mLists and the adapter that reads it, then requests page one.
 * Pull-to-refresh resets pageIndex to 1, and the list view's load-more callback advances it. Every
 * request, whether it succeeds or fails, ends in SetDataList, which merges newList into mLists by
 * mode (init, refresh or loadMore) and stops both loading animations. A failed loadMore steps
 * pageIndex back so the same page is retried.
 */
package com.renratra.pnlshare;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renratra.pnlshare.adapter.ArticleAdapter;
import com.renratra.pnlshare.bean.ArticleBean;
import com.renratra.pnlshare.config.AppConstant;
import com.renratra.pnlshare.widget.listview.superListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends AppCompatActivity {

    private superListView mlistview;
    private Toolbar toolbar;
    private TextView txtTip;
    private Gson gson;
    /**
     * Holds only the page just parsed; SetDataList copies it into mLists and then empties it.
     */
    private List<ArticleBean> newList;
    /**
     * Backing list handed to ArticleAdapter; it is only changed in place, so the adapter keeps
     * seeing the current items.
     */
    private List<ArticleBean> mLists;
    /**
     * Page number substituted into the article path, counted from 1.
     */
    private int pageIndex = 1;
    /**
     * Record limit passed to the list view, which stops asking for more pages once its item total
     * exceeds it.
     */
    private int maxCount = 0;
    private ArticleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        // Runs after initView because it sets the adapter on the list view found there.
        initData();
        initEvent();
    }

    /**
     * 初始化View组件
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("乐宝咨询");

        txtTip = findViewById(R.id.txtTip);
        mlistview = findViewById(R.id.mlistview);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
    }

    /**
     * 首次加载数据的时候进行初始化操作
     */
    private void initData() {
        gson = new Gson();
        queue = Volley.newRequestQueue(this);
        newList = new ArrayList<>();
        mLists = new ArrayList<>();

        adapter = new ArticleAdapter(this, mLists);
        mlistview.setAdapter(adapter);

        GetListData("init");
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page one, and SetDataList then replaces the whole
                // list.
                pageIndex = 1;
                GetListData("refresh");
            }
        });

        mlistview.setLoadMoreListener(new superListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advanced before the request; both response handlers undo this if the page fails.
                pageIndex++;
                GetListData("loadMore"); // 加载更多
            }
        });
    }

    /**
     * 请求List数据
     */
    private void GetListData(String params) {
        // 设置刷新动画
        swipeRefreshLayout.setRefreshing(true);

        // 请求接口
        GetBaseListData(params);
    }

    /**
     * 请求接口的方法
     */
    private void GetBaseListData(final String params) {
        // Fills the page placeholder, so pageIndex 3 replaces {0} with 3.
        String path = AppConstant.article_path.replace("{0}", String.valueOf(pageIndex));

        // Volley delivers both callbacks on the main thread, so they may touch views and the
        // shared lists directly.
        StringRequest request = new StringRequest(path,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    try {
                        JsonParser parser = new JsonParser();
                        // Expects a JSON object whose data member is an array of article objects
                        // matching ArticleBean.
                        JsonObject jsonObj = parser.parse(s).getAsJsonObject();

                        maxCount = 100;
                        if (maxCount > 0) {
                            JsonArray list = jsonObj.get("data").getAsJsonArray();
                            // The TypeToken keeps the generic element type so Gson builds
                            // ArticleBean instances.
                            newList = gson.fromJson(list, new TypeToken<List<ArticleBean>>() {
                            }.getType());

                            // An empty page only shows a toast; SetDataList then leaves mLists as
                            // it was.
                            if (list.size() == 0) {
                                Toast.makeText(MainActivity.this, "没有历史数据", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            txtTip.setText("没有历史数据");
                        }
                    } catch (RuntimeException e) { // 返回的不是数据列表（如错误页），按请求失败处理
                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        // Only loadMore advanced pageIndex, so only it is stepped back; init and
                        // refresh stay on page one.
                        pageIndex -= params.equals("loadMore") ? 1 : 0;
                    }

                    //將数据设置到界面上
                    SetDataList(params);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MainActivity.this, volleyError.getMessage(), Toast.LENGTH_LONG).show();
                pageIndex -= params.equals("loadMore") ? 1 : 0; // 下次仍加载这一页
                // Still called on failure so the refresh spinner and the load-more footer are
                // reset.
                SetDataList(params);
            }
        });

        queue.add(request);
    }

    /**
     * 设置List数据集
     * @param params init，refresh，loadMore
     */
    private void SetDataList(String params) {
        // With an empty page nothing is merged, but the rest of the method still runs to end the
        // animations.
        if (newList != null && newList.size() > 0) {
            txtTip.setVisibility(View.GONE);

            // init appends to the empty list, refresh replaces its contents, and loadMore appends
            // the next page; only init and refresh pass the record limit.
            if (params.equals("init")) {
                mLists.addAll(newList);
                // 设置总记录数
                mlistview.setMaxCount(maxCount);
            } else if (params.equals("refresh")) {
                mLists.clear();
                mLists.addAll(newList);
                mlistview.setMaxCount(maxCount);
            } else if (params.equals("loadMore")) {
                mLists.addAll(newList);
            }
        }

        // Emptied so that a later failed request finds it empty and adds nothing.
        newList.clear();
        adapter.notifyDataSetChanged();

        //设置下拉刷新动画效果为false
        swipeRefreshLayout.setRefreshing(false);

        //设置上拉加载更多...动画效果为false
        if (params.equals("loadMore")) {
            // Hides the footer and clears the view's loading flag so the next stop at the bottom
            // can load again.
            mlistview.onLoadComplete();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads when the screen goes away.
        queue.stop();
        super.onDestroy();
    }
}
