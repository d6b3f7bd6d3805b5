/*
 * Builds the app's bottom-tab screen. It reads the build's "SD" channel meta-data and uses it to
 * create three tabs for "yantai" (home, health, person) or four for every other channel (home,
 * treatment, health, person), each a child fragment that is shown or hidden as the BottomBar
 * selection changes. Each tab selection is appended as a click record to the shared
 * Utils.clickBQ_jsonarray buffer, and an MdHandler timer started in onActivityCreated periodically
 * posts that buffer to a server address read from SPUtils, then re-arms itself. For the channels
 * listed in onCreateView it also asks an update service for a newer build and offers to download
 * it, asking for storage permission first on API 23 and up.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.HtmlUrl;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.entity.UpdateAppInfo;
import com.belvalin.android.healthcity_wonders.eventbus.TabSelectedEvent;
import com.belvalin.android.healthcity_wonders.net.NetApi;
import com.belvalin.android.healthcity_wonders.net.RetrofitClient;
import com.belvalin.android.healthcity_wonders.ui.view.BottomBar;
import com.belvalin.android.healthcity_wonders.ui.view.BottomBarTab;
import com.belvalin.android.healthcity_wonders.util.ChannelUtil;
import com.belvalin.android.healthcity_wonders.util.LogUtil;
import com.belvalin.android.healthcity_wonders.util.PhoneUtil;
import com.belvalin.android.healthcity_wonders.util.SPUtils;
import com.belvalin.android.healthcity_wonders.util.maidian.FormatDate;
import com.belvalin.android.healthcity_wonders.util.maidian.NetHttp;
import com.belvalin.android.healthcity_wonders.util.maidian.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Takes EasyPermissions grant and deny callbacks for the storage permission that the update
 * download needs.
 */
public class MainFragment extends SupportFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * These tab positions serve both as BottomBar positions and as mFragments indexes. With three
     * tabs, FOURTH is never reached.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    /**
     * Bound by ButterKnife in onCreateView; initView then fills it with tabs.
     */
    @BindView(R.id.bottomBar)
    BottomBar mBottomBar;

    /**
     * Sized 3 or 4 in onCreateView, depending on the channel. Each index equals a BottomBar
     * position, so the tab listener can index it directly with position and prePosition.
     */
    private SupportFragment[] mFragments;

    private HomeFragment homeFragment;
    private TreatmentFragment treatmentFragment;
    private HealthFragment healthFragment;
    private PersonFragment personFragment;

    /**
     * The "SD" meta-data value. It may be empty, so each channel.equals call is guarded by
     * TextUtils.isEmpty.
     */
    private String channel;
    /**
     * Label of the health tab. The same string is logged as the click name when that tab is
     * selected.
     */
    private String thirdTabName;

    /**
     * Download address of the newer build. updateApp's response sets it and downLoad reads it,
     * possibly after a permission prompt. It stays null until a reply with code 0 arrives.
     */
    String url;
    /**
     * Message code for the periodic click upload; MdHandler acts on no other code.
     */
    public static int CLICKMDWHAT = 0x223;
    private Handler handler = null;
    /**
     * Delay in milliseconds before the first upload (180000 ms, which is 3 minutes). The same
     * delay is used again whenever there is nothing to send; after an upload attempt, the delay
     * read from SPUtils is used instead.
     */
    private int dysj = 180000;
    private static final int REQ_MSG = 10;

    private static final int RC_UPLOAD_PERM = 0X224;

    /**
     * Sets no arguments, so getArguments() in onCreate returns null.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Must run before initView, which adds tabs to the bound mBottomBar.
        ButterKnife.bind(this, view);
        // Every later branch depends on this value: the tab count, the fragment URLs, the tab
        // labels and which update keys are used.
        channel = ChannelUtil.getAppMetaData(_mActivity, "SD");//获取渠道
        // Must be set before any updateApp call below, because updateApp calls netApi directly.
        netApi = RetrofitClient.getNetService();
        // Yantai gets three slots and no treatment tab. Its update request is enqueued
        // asynchronously, so the reply arrives after this view is built.
        if (!TextUtils.isEmpty(channel) && "yantai".equals(channel)) {//烟台
            mFragments = new SupportFragment[3];
            yantai(savedInstanceState);
            updateApp("YOUR_API_KEY", "YOUR_APP_KEY_YANTAI");
        } else {
            // Every other channel, including an empty or missing one, gets the four-tab layout.
            mFragments = new SupportFragment[4];
            mainView(savedInstanceState);
        }
        // These checks run independently of the yantai branch. A matching channel starts one
        // update check with its own key pair; a channel not listed here gets no update check.
        if (!TextUtils.isEmpty(channel) && "deqing".equals(channel)) {
            updateApp("YOUR_API_KEY", "YOUR_APP_KEY_DEQING");
        }
        if (!TextUtils.isEmpty(channel) && "dongying".equals(channel)) {
            updateApp("YOUR_API_KEY", "YOUR_APP_KEY_DONGYING");
        }
        if (!TextUtils.isEmpty(channel) && "city".equals(channel)) {
            updateApp("YOUR_API_KEY", "YOUR_APP_KEY_CITY");
        }
        if (!TextUtils.isEmpty(channel) && "newcity".equals(channel)) {
            updateApp("YOUR_API_KEY", "YOUR_APP_KEY_NEWCITY");
        }
        if (!TextUtils.isEmpty(channel) && "deyang".equals(channel)) {
            updateApp("YOUR_API_KEY", "YOUR_APP_KEY_DEYANG");
        }
        if (!TextUtils.isEmpty(channel) && "daxing".equals(channel)) {
            updateApp("YOUR_API_KEY", "YOUR_APP_KEY_DAXING");
        }
        if (!TextUtils.isEmpty(channel) && "yunnan".equals(channel)) {
            updateApp("YOUR_API_KEY", "YOUR_APP_KEY_DAXING");
        }
        // Runs after mFragments is filled, because the tab listener it installs indexes that
        // array.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created on the main thread, so its messages and the runnables posted to
        // it run there. The first upload check fires dysj ms later, and each check queues the
        // next.
        handler = new MdHandler(this);
        handler.sendEmptyMessageDelayed(CLICKMDWHAT, dysj);
    }

    private void initView(View view) {
        // Paired with the unregister call in onDestroyView; after this, startBrotherFragment
        // receives SupportFragment events.
        EventBusActivityScope.getDefault(_mActivity).register(this);
        thirdTabName = "健康";
        if (!TextUtils.isEmpty(channel) && (channel.equals("newcity") || channel.equals("deyang") || channel.equals("daxing") || channel.equals("yunnan"))) {
            thirdTabName = "体征";
        }
        if (!TextUtils.isEmpty(channel) && "yantai".equals(channel)) {
            // The tab order must match the order yantai() fills mFragments: home, health, person.
            mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.bottom_home_blue, "首页"))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.bottom_health_gray, thirdTabName))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.bottom_person_gray, "个人"));
        } else {
            // Matches the order mainView fills mFragments: home, treatment, health, person.
            mBottomBar.addItem(new BottomBarTab(_mActivity, R.drawable.bottom_home_blue, "首页"))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.bottom_treatment_gray, "就诊"))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.bottom_health_gray, thirdTabName))
                    .addItem(new BottomBarTab(_mActivity, R.drawable.bottom_person_gray, "个人"));
        }

        // 切换tab
        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                LogUtil.i("bottomPostion", position + "");
                // Going from treatment to health in the four-tab layout, for example, shows
                // mFragments[2] and hides mFragments[1].
                showHideFragment(mFragments[position], mFragments[prePosition]);
                if (position == FIRST) {
                    clickCount("首页");
                }
                // The same position stands for a different tab per layout. Position 1 is logged as
                // thirdTabName for yantai but as the treatment label otherwise, because yantai has
                // no treatment tab.
                if (!TextUtils.isEmpty(channel) && "yantai".equals(channel)) {//烟台
                    if (position == SECOND) {
                        clickCount(thirdTabName);
                    }
                    if (position == THIRD) {
                        clickCount("个人");
                    }
                } else {
                    if (position == SECOND) {
                        clickCount("就诊");
                    }
                    if (position == THIRD) {
                        clickCount(thirdTabName);
                    }
                    if (position == FOURTH) {
                        clickCount("个人");
                    }
                }
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
                // Reselecting the current tab does not switch fragments. Instead it broadcasts the
                // position to subscribers in the same activity scope.
                EventBusActivityScope.getDefault(_mActivity).post(new TabSelectedEvent(position));
            }
        });


    }

    /**
     * Any SupportFragment posted on the activity-scoped bus is started on top of this fragment, so
     * child tabs can open full screens at this level.
     */
    @Subscribe
    public void startBrotherFragment(SupportFragment targetFragment) {
        start(targetFragment);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down so that later bus events do not reach this
        // fragment.
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back always closes the host activity and returns true, so the event is consumed rather
        // than popping a tab.
        _mActivity.finish();
        return true;
    }

    //打点
    public void clickCount(String bqName) {
        // Appends one record (log id, tab name, type "click" and the current time from
        // FormatDate.nDaysSecondtoday(0)) to the shared buffer that clickMdCommit uploads. If
        // building the JSON fails, the stack trace is printed and that click is not added.
        org.json.JSONObject jsonObj = null;
        try {
            jsonObj = new org.json.JSONObject();
            jsonObj.put("logId", Utils.logId);
            jsonObj.put("bqName", bqName);
            jsonObj.put("type", "click");
            jsonObj.put("logTime", FormatDate.nDaysSecondtoday(0));
            Utils.clickBQ_jsonarray.put(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on each CLICKMDWHAT message. If the buffer has entries and a log id is set, it uploads
     * them on a worker thread; otherwise it only re-arms the timer. In both branches the next
     * message is queued after the work, which keeps a single timer chain going.
     */
    private void clickMdCommit() {
        if ((Utils.clickBQ_jsonarray.length() > 0) && !TextUtils.isEmpty(Utils.logId)) {
            // A new single-thread executor is made on each call, so the blocking HTTP post runs
            // off the main thread; it is shut down once that post is done.
            ExecutorService executorService = Executors
                    .newSingleThreadExecutor();
            // The clicks sent, taken here on the main thread where clicks are added.
            final String sentClicks = Utils.clickBQ_jsonarray.toString();
            // Counts the sent entries, so the success handler removes only those from the front.
            // For example, if 3 clicks were sent and 2 arrived during the post, removing index 0
            // three times leaves the 2 new ones.
            final int sentCount = Utils.clickBQ_jsonarray.length();
            Runnable task = new Runnable() {
                public void run() {
                    // The stored delay is in seconds (default 180) and is multiplied by 1000; a
                    // stored 60, for example, gives 60000 ms. This local variable is separate from
                    // the dysj field, which keeps its own value.
                    int dysj = 1000 * (int) SPUtils.get(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.dysj), 180);//单位ms
                    String mdUrl = (String) SPUtils.get(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.coverUrl), "");
                    // The upload address is the base address stored in SPUtils followed by
                    // /recordLog/clickBQ.
                    String clickMdUrl = mdUrl + "/recordLog/clickBQ";
                    // Sends all sent clicks as one URL-encoded form field, recordClick, and blocks
                    // until the reply text arrives.
                    String result_param = NetHttp.executeHttpPost(clickMdUrl,
                            "recordClick=" + Utils.toURLEncoded(sentClicks));
                    boolean state = false;
                    try {
                        JSONObject jsonObject = new JSONObject(result_param);
                        // optBoolean yields false when "state" is missing, so such a reply keeps
                        // the buffer intact.
                        state = jsonObject.optBoolean("state");
                        // Only a reply with "state": true drops the sent clicks from the buffer,
                        // on the main thread; clicks added meanwhile stay for the next upload.
                        if (state) {
                            handler.post(new Runnable() {
                                public void run() {
                                    for (int i = 0; i < sentCount; i++) {
                                        Utils.clickBQ_jsonarray.remove(0);
                                    }
                                    LogUtil.i("清除clickMdCommit", Utils.clickBQ_jsonarray.length() + "");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The next upload is queued whatever the reply, so a failed one is tried again.
                    // This posts from the executor thread; the message is handled on the handler's
                    // own looper.
                    handler.sendEmptyMessageDelayed(CLICKMDWHAT, dysj);
                }
            };
            // shutdown lets the queued task finish, then ends the thread; the executor accepts no
            // further tasks.
            executorService.execute(task);
            executorService.shutdown();
        } else {
            // Nothing to send yet (the buffer is empty or there is no log id), so only the next
            // check is queued, using the field delay.
            LogUtil.i("dysj", dysj + "");
            handler.sendEmptyMessageDelayed(CLICKMDWHAT, dysj);
        }
    }

    /**
     * On a fresh start it builds the four tab fragments and loads them as root children with FIRST
     * shown. After a restore the framework has already recreated them, so they are looked up by
     * class rather than created twice.
     */
    private void mainView(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            homeFragment = HomeFragment.newInstance(HtmlUrl.homeUrl, true);
            mFragments[FIRST] = homeFragment;
            treatmentFragment = TreatmentFragment.newInstance(HtmlUrl.treatUrl, true);
            mFragments[SECOND] = treatmentFragment;
            healthFragment = HealthFragment.newInstance(HtmlUrl.healthUrl, true);
            LogUtil.i("channel", channel + "");
            if (!TextUtils.isEmpty(channel) && (channel.equals("newcity") || channel.equals("deyang") || channel.equals("daxing") || channel.equals("yunnan"))) {
                // The health tab loads tzUrl for the same four channels whose label becomes
                // thirdTabName's alternative.
                healthFragment = HealthFragment.newInstance(HtmlUrl.tzUrl, true);
            }
            mFragments[THIRD] = healthFragment;
            // Only the person tab is created with hasNavigation set to false.
            personFragment = PersonFragment.newInstance(HtmlUrl.personUrl, false);
            mFragments[FOURTH] = personFragment;
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOURTH]);
        } else {
            mFragments[FIRST] = findChildFragment(HomeFragment.class);
            mFragments[SECOND] = findChildFragment(TreatmentFragment.class);
            mFragments[THIRD] = findChildFragment(HealthFragment.class);
            mFragments[FOURTH] = findChildFragment(PersonFragment.class);
        }
    }

    /**
     * The three-tab variant: health sits at SECOND and person at THIRD. It splits fresh start from
     * restore in the same way as mainView.
     */
    private void yantai(Bundle savedInstanceState) {
        LogUtil.i("yantai===", "===========");
        if (savedInstanceState == null) {
            homeFragment = HomeFragment.newInstance(HtmlUrl.homeUrl, true);
            mFragments[FIRST] = homeFragment;
            healthFragment = HealthFragment.newInstance(HtmlUrl.healthUrl, true);
            LogUtil.i("channel", channel + "");
            mFragments[SECOND] = healthFragment;
            personFragment = PersonFragment.newInstance(HtmlUrl.personUrl, false);
            mFragments[THIRD] = personFragment;
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD]);
        } else {
            mFragments[FIRST] = findChildFragment(HomeFragment.class);
            mFragments[SECOND] = findChildFragment(HealthFragment.class);
            mFragments[THIRD] = findChildFragment(PersonFragment.class);
        }
    }

    NetApi netApi;
    /**
     * Kept so that onDestroy can cancel a request that is still pending.
     */
    private Call<UpdateAppInfo> updateAppCall;

    /**
     * 检测是否有新版本
     *
     * @param apiKey
     * @param appKey
     */
    private void updateApp(String apiKey, String appKey) {
        // Passes two empty strings as the last two arguments. Retrofit delivers enqueue callbacks
        // on the main thread, so the dialog below is built there.
        updateAppCall = netApi.getUpdateAppInfo(apiKey, appKey, "", "");
        updateAppCall.enqueue(new retrofit2.Callback<UpdateAppInfo>() {
            @Override
            public void onResponse(Call<UpdateAppInfo> call, Response<UpdateAppInfo> response) {
                LogUtil.i("updateApp", "updateApp===");
                if (response.isSuccessful()) {
                    UpdateAppInfo updateAppInfo = response.body();
                    // Only a non-null body with code 0 is used; any other reply is dropped after
                    // logging.
                    if (updateAppInfo != null && updateAppInfo.getCode() == 0) {
                        UpdateAppInfo.DataBean dataBean = updateAppInfo.getData();
                        url = dataBean.getDownloadURL();
                        int versionNo = dataBean.getBuildVersionNo();
                        String buildUpdateDescription = dataBean.getBuildUpdateDescription();
                        LogUtil.i("updateApp", "updateApp===" + versionNo + "," + buildUpdateDescription + "," + url);
                        LogUtil.i("updateApp", versionNo + "," + PhoneUtil.getAppVersionCode(AppApplication.getContextObject()));
                        // The server's integer build number is compared with the value
                        // PhoneUtil.getAppVersionCode returns.
                        if (versionNo > PhoneUtil.getAppVersionCode(AppApplication.getContextObject())) {
                            // "更新" starts downLoad; "暂不更新" only dismisses the dialog.
                            new android.support.v7.app.AlertDialog.Builder(getContext()).setTitle("有新版本了").setMessage(buildUpdateDescription).setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    LogUtil.i("更新======");
                                    downLoad();
                                }
                            }).setNegativeButton("暂不更新", null).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UpdateAppInfo> call, Throwable t) {
                LogUtil.i("onFailure===", t.getMessage());
            }
        });
    }

    /**
     * On API 23 and up it downloads only if storage write permission is held. Otherwise it asks
     * under RC_UPLOAD_PERM, and EasyPermissions calls this method again once the permission is
     * granted. The file name is a prefix plus the channel: for channel deqing, healthdoctordeqing
     * on 23 and up, or healthdeqing below 23.
     */
    @AfterPermissionGranted(RC_UPLOAD_PERM)
    public void downLoad() {
        if (Build.VERSION.SDK_INT >= 23) {
            String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(getContext().getApplicationContext(), PERMISSIONS)) {
                LogUtil.i("EasyPermissions===", "1111111");
                LogUtil.i("downLoadAPK", "111");
                PhoneUtil.downLoadAPK(getContext(), url, "healthdoctor" + channel);
            } else {
                LogUtil.i("EasyPermissions===", "22222");
                EasyPermissions.requestPermissions(this, "需要读取存储的权限", RC_UPLOAD_PERM,
                        PERMISSIONS);
            }
        } else {
            LogUtil.i("downLoadAPK", "222");
            PhoneUtil.downLoadAPK(getContext(), url, "health" + channel);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //请求结果回调
        LogUtil.i("EasyPermissions===", "33333");
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied
        // and reruns the @AfterPermissionGranted method when the permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtil.i("EasyPermissions===", "444444");
        LogUtil.i("onPermissionsGranted", requestCode + "," + RC_UPLOAD_PERM);
        // The download itself starts in downLoad(), which EasyPermissions calls again for
        // RC_UPLOAD_PERM (starting it here too would download the build twice).
        switch (requestCode) {
            case RC_UPLOAD_PERM:
                LogUtil.i("downLoadAPK", "3333");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A plain denial does nothing, so the update is skipped. Only a "never ask again" refusal
        // leads to the settings dialog, because only system settings can grant the permission
        // then.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            //若有至少一项权限被拒绝，且点了'Never ask again',弹框提醒到setting
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending upload messages and posted runnables, so no queued check runs after this.
        handler.removeCallbacksAndMessages(null);
        // Cancels an update request that has not finished yet.
        if (updateAppCall != null && !updateAppCall.isCanceled()) {
            updateAppCall.cancel();
        }
    }

    /**
     * Reaches the fragment only through a weak reference, so a queued message does not keep the
     * fragment reachable.
     */
    class MdHandler extends Handler {
        WeakReference<MainFragment> mWeakReference;

        public MdHandler(MainFragment mainFragment) {
            mWeakReference = new WeakReference<MainFragment>(mainFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is ignored and no next check is
            // queued.
            MainFragment mainFragment = mWeakReference.get();
            if (mainFragment != null) {
                if (msg.what == CLICKMDWHAT) {
                    mainFragment.clickMdCommit();
                }
            }
        }
    }
}
