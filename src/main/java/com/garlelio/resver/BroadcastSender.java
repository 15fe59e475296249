/*
 * Turns a login, like, share or invite result into an in-app broadcast for receivers in this
 * package. The compiler picks one of the four sendBroad overloads from the result's type. Each
 * overload builds an Intent, copies the result's fields into a Bundle and merges the Bundle into
 * the Intent's extras. It then tags the kind of event, limits delivery to the calling Activity's
 * package and sends the Intent.
 */
package com.garlelio.resver;

import static com.garlelio.util.ConstantUtil.BROAD_ACTION;
import static com.garlelio.util.ConstantUtil.BROAD_INVITE;
import static com.garlelio.util.ConstantUtil.BROAD_LOGIN;
import static com.garlelio.util.ConstantUtil.BROAD_LIKE;
import static com.garlelio.util.ConstantUtil.BROAD_SHARE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlelio.parameters.InvitesResult;
import com.garlelio.parameters.LikeResult;
import com.garlelio.parameters.LoginResult;
import com.garlelio.parameters.ShareResult;

/**
 * 广播发送
 */
public class BroadcastSender {
    //登录广播
    public static void sendBroad(Activity act,LoginResult lresult)
    {

        // Every event uses the same action. Receivers tell login, like, share and invite apart
        // only by the "type" extra.
        Intent  intent=new Intent(BROAD_ACTION);
        Bundle bundle=new Bundle();
        // A null field is stored as a null string extra, not dropped, so a receiver finds the key
        // present with a null value.
        bundle.putString("id",lresult.getUserId());
        bundle.putString("name",lresult.getUserName());
        bundle.putString("email",lresult.getEmail());
        // putExtras merges the Bundle into the intent's own extras, so the type extra added next
        // sits beside id, name and email at the same level.
        intent.putExtras(bundle);
        intent.putExtra("type",BROAD_LOGIN);
        // Limiting the intent to this app's package keeps the broadcast from reaching receivers in
        // other apps.
        intent.setPackage(act.getPackageName());
        // sendBroadcast is asynchronous and returns before any receiver has run.
        act.sendBroadcast(intent);

    }
   //点赞广播
    public static void sendBroad(Activity act,LikeResult lresult)
    {

        Intent  intent=new Intent(BROAD_ACTION);
        Bundle bundle=new Bundle();
        // Uses the same keys as the login broadcast, plus platform; the liked post's id is not
        // sent.
        bundle.putString("id",lresult.getUserId());
        bundle.putString("name",lresult.getUserName());
        bundle.putString("email",lresult.getEmail());
        bundle.putString("platform",lresult.getPlatform());
        intent.putExtras(bundle);
        intent.putExtra("type",BROAD_LIKE);
        intent.setPackage(act.getPackageName());
        act.sendBroadcast(intent);

    }
    //分享广播
    public static void sendBroad(Activity act,ShareResult result)
    {

        Intent  intent=new Intent(BROAD_ACTION);
        Bundle bundle=new Bundle();
        // The whole result object goes in as a Serializable under "result", alongside the same
        // fields sent as separate strings.
        bundle.putSerializable("result",result);
        bundle.putString("id",result.getUserId());
        bundle.putString("name",result.getUserName());
        bundle.putString("email",result.getEmail());
        bundle.putString("platform",result.getPlatform());
        intent.putExtras(bundle);
        intent.putExtra("type",BROAD_SHARE);
        intent.setPackage(act.getPackageName());
        act.sendBroadcast(intent);

    }
    //邀请广播
    public static void sendBroad(Activity act,InvitesResult result)
    {

        // Receivers of this type find no id, name or email extras, so looking them up returns
        // null.
        Intent  intent=new Intent(BROAD_ACTION);
        Bundle bundle=new Bundle();
        // An invite carries only the platform. Unlike the other events, it has no id, name or
        // email.
        bundle.putString("platform",result.getPlatform());
        intent.putExtras(bundle);
        intent.putExtra("type",BROAD_INVITE);
        intent.setPackage(act.getPackageName());
        act.sendBroadcast(intent);

    }

}
