/*
 * Lets the user edit the server address stored in SPUtils under the key from R.string.serverurl.
 * The field starts with the stored value, or HtmlUrl.hostIp when nothing is stored. Saving writes
 * the trimmed text and pops back to the previous page. The only check is that the address is not
 * empty.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.HtmlUrl;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseBackFragment;
import com.belvalin.android.healthcity_wonders.util.LogUtil;
import com.belvalin.android.healthcity_wonders.util.SPUtils;

/**
 * Server address setting: saved under R.string.serverurl, then back to the login screen.
 */
public class SetServerFragment extends BaseBackFragment {

    private EditText etServer;

    public static SetServerFragment newInstance() {
        return new SetServerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_server, container, false);
        etServer = (EditText) view.findViewById(R.id.et_server);
        // On first open this shows HtmlUrl.hostIp; saving it unchanged then stores that default
        // explicitly.
        etServer.setText((String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.serverurl), HtmlUrl.hostIp));
        Button btnSave = (Button) view.findViewById(R.id.btn_save);
        // The fragment itself handles the click, and btn_save is the only view given this
        // listener, so onClick always means save.
        btnSave.setOnClickListener(this);
        // Wrapping the view lets the user leave the page by swiping, with the same result as
        // pop().
        return attachToSwipeBack(view);
    }

    @Override
    public void onClick(View v) {
        String address = etServer.getText().toString().trim();
        // Empty or whitespace-only input shows a toast and keeps the page open; the stored value
        // stays unchanged.
        if (TextUtils.isEmpty(address)) {
            ToastMessageShort("请输入服务器地址");
            return;
        }
        LogUtil.i("serverurl", address);
        SPUtils.put(AppApplication.getContextObject(), getString(R.string.serverurl), address);
        ToastMessageShort("服务器地址已保存");
        // This page notifies no one; code that reads the R.string.serverurl setting sees the new
        // address on its next read.
        pop();
    }
}
