/*
 * Supplies the default platform behaviour: the login, role, payment, result and lifecycle hooks
 * are empty for a subclass to override, and exit asks the player to confirm quitting. exit uses
 * the title, content and button texts that the "exitApp" interface stored through Utils when there
 * are any, and fixed Chinese texts otherwise.
 */
package com.bratato.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bratato.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformBase {
    protected interface IRuntimeInterface{
        void callback(String data);
    }

    // 1.初始化
    public void init() {
        // init does nothing else, so a subclass that overrides init must call super to keep this
        // step.
        setInterfaces_toJava();
    }


    // 注册JS端调过来的接口
    protected void setInterfaces_toJava() {

    }

    public void setRoleData(String data) {
    }

    public void createRole(String data) {
    }

    public void roleLevelUp(String data) {
    }

    public void enterGame(String data) {
    }

    public void login() {
    }

    public void logout() {
    }

    public void userCenter() {

    }

    public void pay(int payType, String orderInfos, String signType) {

    }

    // 退出
    public void exit(Context mContext) {
        // A null result falls back to the built-in dialog below.
        JSONObject exitAppJsonObject = Utils.getExitAppJSONObject();
        if(exitAppJsonObject != null){
            // If any of the four keys is missing, getString throws and no dialog appears at all.
            try{
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(exitAppJsonObject.getString("title"));
                builder.setMessage(exitAppJsonObject.getString("content"));
                builder.setPositiveButton(exitAppJsonObject.getString("confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming ends the whole process with status 0, not only the Activity.
                        System.exit(0);
                    }
                });
                // With no listener, cancel just dismisses the dialog; setCancelable also lets the
                // back key dismiss it.
                builder.setNegativeButton(exitAppJsonObject.getString("cancel"), null);
                builder.setCancelable(true);
                builder.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("系统提示");
            builder.setMessage("是否要退出游戏？！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(true);
            builder.show();
        }
    }

    public void loginSuc(String data) {
    }

    public void loginFailed(String error) {
    }

    public void logoutSuc() {

    }

    public void checkLoginFailed(){

    }

    public void loginCheckSuc(){

    }

    public void bindPhone(){

    }

    public void loginCheck(){

    }

    public void playSuc(String data){

    }

    public void playFailed(String error){

    }

    // 添加当前Activity生命周期回调方法

    public void onRestart() {

    }

    /**
     * These lifecycle hooks are all empty in the base class.
     */
    public void onNewIntent(Intent intent) {

    }

    public void onResume() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

}
