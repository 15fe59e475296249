/*
 * Toolbar panel shown beside the floating button, holding one tappable entry per action for the
 * logged-in user. buildItemData turns the user info and the init config's handler buttons into
 * string maps (image URL, name, type and, for config buttons, two URLs), and updates the manager's
 * red spot flag along the way. populateItems builds entry views from those maps once and
 * afterwards only refreshes their icons and labels. A tap dispatches on the entry type: account
 * center, customer service, an installed app that can open a URI, or an in-app URL page. The
 * manager places this window and calls playAnimation and applyBackground to match the button's
 * side.
 */
package com.meltevia.sdk.floatwidget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.ui.AccountCenter;
import com.meltevia.sdk.ui.CustomerService;
import com.meltevia.sdk.ui.UrlOpener;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.utils.FileUtils;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.utils.UserTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ToolbarView extends LinearLayout {
    private FloatWindowManager controller;

    /**
     * Inflated root. The entries go into gridLayout inside it, which also carries the animations
     * and the background.
     */
    private View contentView;
    private LinearLayout gridLayout;
    /**
     * Entry views from the first build, in data order, reused by position on later calls.
     */
    private ArrayList<View> itemViews;
    /**
     * Set once the entries and the trailing block have been added, and never reset.
     */
    private boolean blockAdded = false;

    private ToolbarView(Context context) {
        super(context);
    }

    public ToolbarView(FloatWindowManager controller, Context context) {
        this(context);
        this.controller = controller;

        itemViews = new ArrayList<View>();
        contentView = LayoutInflater.from(getContext()).inflate(
                ResourceUtil.getLayoutId(getContext(), "cg_float_content"), null);
        gridLayout = (LinearLayout) contentView.findViewById(ResourceUtil
                .getId(getContext(), "widget_gridview_ly"));
        addView(contentView);
    }

    /**
     * Animates gridLayout rather than this window, so the window keeps its place while the panel
     * content slides.
     */
    public void playAnimation(String animName) {
        gridLayout
                .startAnimation(AnimationUtils.loadAnimation(getContext(),
                        ResourceUtil.getAnimId(getContext(), animName)));
    }

    /**
     * setBackgroundResource can apply the drawable's own padding, so the padding is zeroed
     * afterwards.
     */
    public void applyBackground(String backgroundName) {
        gridLayout.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), backgroundName));
        gridLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * The first call inflates one view per entry plus a trailing invisible block view. Later calls
     * only reset icon and text on the views already built, matched by position. This assumes the
     * new list has no more entries than the first one. Click listeners keep the entry maps from
     * the first call, so later changes to type or URLs do not reach them. A call without entries
     * (no user logged in) builds nothing and does not count as the first.
     */
    public void populateItems() {

        if (!blockAdded) {
            ArrayList<Map<String, String>> data = buildItemData();
            if (data.isEmpty()) {
                return;
            }
            for (final Map<String, String> item : data) {
                final View itemGrid = LayoutInflater.from(getContext()).inflate(
                        ResourceUtil.getLayoutId(getContext(), "cg_toolbar_item"), null);
                ImageView contentImageView = (ImageView) itemGrid.findViewById(ResourceUtil
                        .getId(getContext(), "dk_iv_sus_account"));
                TextView contentTextView = (TextView) itemGrid.findViewById(ResourceUtil
                        .getId(getContext(), "dk_tv_sus_account"));
                RelativeLayout touchLayout = (RelativeLayout) itemGrid.findViewById(ResourceUtil
                        .getId(getContext(), "layout_touch"));
                // A placeholder image goes in first, and the remote image is loaded into the same
                // view later.
                contentImageView.setImageResource(ResourceUtil.getDrawableId(getContext(),
                        "pictures_no"));
                SDKManager.getInstance().getTaskExecutor()
                        .loadImage(item.get("img"), contentImageView);
                contentTextView.setText(item.get("name"));
                gridLayout.addView(itemGrid);
                itemViews.add(itemGrid);
                // The listener sits on the inner touch layout and captures this entry's map.
                touchLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // buildItemData only produces the types 1, 2 and 3, and any other value
                        // does nothing here.
                        switch (Integer.parseInt(item.get("type"))) {
                            case 1:
                                AccountCenter.show(getContext());
                                break;

                            case 2:
                                CustomerService.show(getContext());
                                break;

                            case 3:
                                // The value 0 marks a button without an app link, so its web URL
                                // opens directly.
                                if (item.get("clientUrl").equals("0")) {
                                    UrlOpener.open(getContext(), item.get("btnUrl"),
                                            item.get("name"));
                                } else {
                                    Uri uri = Uri.parse(item.get("clientUrl"));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // The app link is used only when at least one installed
                                    // activity resolves the ACTION_VIEW intent; otherwise the web
                                    // URL opens instead.
                                    boolean isValid = !getContext()
                                            .getPackageManager()
                                            .queryIntentActivities(intent, 0).isEmpty();
                                    if (isValid) {
                                        getContext().startActivity(intent);
                                    } else {
                                        UrlOpener.open(getContext(), item.get("btnUrl"),
                                                item.get("name"));
                                    }
                                }
                                break;
                        }
                    }
                });
            }

            // Trailing spacer from its own layout. Its icon and text are INVISIBLE, so it takes up
            // space without showing anything.
            View blockView = LayoutInflater.from(getContext()).inflate(
                    ResourceUtil.getLayoutId(getContext(), "cg_toolbar_item_block"), null);
            ImageView contentImageView = (ImageView) blockView.findViewById(ResourceUtil
                    .getId(getContext(), "dk_iv_sus_account"));
            TextView contentTextView = (TextView) blockView.findViewById(ResourceUtil
                    .getId(getContext(), "dk_tv_sus_account"));
            contentImageView.setVisibility(View.INVISIBLE);
            contentTextView.setVisibility(View.INVISIBLE);
            gridLayout.addView(blockView);

            blockAdded = true;

        } else {
            ArrayList<Map<String, String>> data = buildItemData();
            // i walks itemViews in step with the data, which relies on buildItemData returning
            // entries in the same order each time.
            int i = 0;
            for (final Map<String, String> item : data) {
                View itemGrid = itemViews.get(i);
                ImageView contentImageView = (ImageView) itemGrid.findViewById(ResourceUtil
                        .getId(getContext(), "dk_iv_sus_account"));
                TextView contentTextView = (TextView) itemGrid.findViewById(ResourceUtil
                        .getId(getContext(), "dk_tv_sus_account"));
                contentImageView.setImageResource(ResourceUtil.getDrawableId(getContext(),
                        "pictures_no"));
                SDKManager.getInstance().getTaskExecutor()
                        .loadImage(item.get("img"), contentImageView);
                contentTextView.setText(item.get("name"));
                i++;
            }

        }

    }

    /**
     * Entry order is fixed: one account entry, then customer service, then the config buttons in
     * config order. populateItems depends on this order to reuse views by position.
     */
    private ArrayList<Map<String, String>> buildItemData() {

        ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();

        GlobalState dataManager = SDKManager.getInstance().getDataManager();

        // A null user means nobody is logged in. The result is then empty and the red spot flag
        // keeps its previous value.
        UserInfo currentLoginUserInfo = dataManager.getUserInfo();
        List<InitConfigBean.HandlerBtns> handlerBtns = dataManager.getInitConfig().getHandlerBtns();

        if (currentLoginUserInfo != null) {
            boolean hasRedSpot = false;

            // Guest accounts get a bind-account entry and always raise the red spot.
            if (currentLoginUserInfo.getUserType() == UserTypes.USER_TYPE_GUEST) {
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("img", FileUtils.getBaseUrl()
                        + "/pocket/image/toolbar/setting_0.png");
                item.put("name", getContext().getString(
                        ResourceUtil.getStringId(getContext(), "float_button_bind_account")));
                item.put("type", "1");
                items.add(item);
                hasRedSpot = true;
            } else if (currentLoginUserInfo.getEmail() != null
                    && !"".equals(currentLoginUserInfo.getEmail())
                    || currentLoginUserInfo.getAccountType() != UserTypes.ACCOUNT_TYPE_PLATFORM) {
                // && binds tighter than ||, so a non-empty email, or any account type other than
                // platform, gets the person icon with no red spot.
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("img", FileUtils.getBaseUrl()
                        + "/pocket/image/toolbar/person_0.png");
                item.put("name", getContext()
                        .getString(
                                ResourceUtil.getStringId(getContext(),
                                        "float_button_user_center")));
                item.put("type", "1");
                items.add(item);
            } else {
                // A platform account without an email gets the user center with the setting icon
                // and a red spot.
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("img", FileUtils.getBaseUrl()
                        + "/pocket/image/toolbar/setting_0.png");
                item.put("name", getContext()
                        .getString(
                                ResourceUtil.getStringId(getContext(),
                                        "float_button_user_center")));
                item.put("type", "1");
                items.add(item);
                hasRedSpot = true;
            }
            // The customer service entry is added for every logged-in user.
            HashMap<String, String> item = new HashMap<String, String>();

            item.put("img", FileUtils.getBaseUrl() + "/pocket/image/toolbar/cus_0.png");
            item.put("name", getContext().getString(
                    ResourceUtil.getStringId(getContext(), "float_button_service")));
            item.put("type", "2");
            items.add(item);

            // 处理按钮
            for (InitConfigBean.HandlerBtns btn : handlerBtns) {
                // Buttons marked 1 use their red icon and raise the red spot; any other value uses
                // the normal icon. Each icon URL is the config's image root, then floatbtn/, then
                // the icon name.
                if (btn.getShowRedSpots() == 1L) {
                    HashMap<String, String> btnsItem = new HashMap<String, String>();
                    btnsItem.put("img", SDKManager.getInstance().getDataManager().getInitConfig().getImageRootUrl() + "floatbtn/" + btn.getBtnRedIcon());
                    btnsItem.put("name", btn.getBtnName());
                    btnsItem.put("type", "3");
                    btnsItem.put("btnUrl", btn.getBtnUrl());
                    btnsItem.put("clientUrl", btn.getBtnClientUrl());
                    items.add(btnsItem);
                    hasRedSpot = true;
                } else {
                    HashMap<String, String> btnsItem = new HashMap<String, String>();
                    btnsItem.put("img", SDKManager.getInstance().getDataManager().getInitConfig().getImageRootUrl() + "floatbtn/" + btn.getBtnNormalIcon());
                    btnsItem.put("name", btn.getBtnName());
                    btnsItem.put("type", "3");
                    btnsItem.put("btnUrl", btn.getBtnUrl());
                    btnsItem.put("clientUrl", btn.getBtnClientUrl());
                    items.add(btnsItem);
                }
            }
            // Written only on the logged-in path. Example: a guest with no red config buttons
            // still sets true, and FloatButton then picks the red icons through hasRedSpot.
            controller.setRedSpot(hasRedSpot);
        } else {
            items = new ArrayList<Map<String, String>>();
        }
        return items;
    }

}
