/*
 * Checks that a WeChat login code reaches the script only for a Login call that is answered with
 * ERR_OK. A reply with no pending Login and a denied reply both go to onLoginRespCancel.
 */
package com.bratato;

import static org.junit.Assert.assertEquals;

import com.bratato.start.Host;
import com.melvolin.Until;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.weldetec.vebet.Constants;
import com.weldetec.vebet.WXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private final Game game = new Game();

    @Test
    public void onlyARequestedGrantedLoginGivesTheCode() {
        game.open();
        // setLogincall stores its second argument as Constants.APP_ID.
        Until.setLogincall("auth", "wx0123456789abcdef");
        assertEquals("wx0123456789abcdef", Constants.APP_ID);
        WXAPI.Login();
        Host.wechat(BaseResp.ErrCode.ERR_OK, "C1");
        assertEquals("cc.vv.anysdkMgr.onLoginResp('C1');", game.await("onLoginResp("));

        // No Login comes before this reply, so it counts as a cancel and C2 never reaches
        // onLoginResp.
        Host.wechat(BaseResp.ErrCode.ERR_OK, "C2");
        game.await("onLoginRespCancel");
        WXAPI.Login();
        // A denied login also cancels, which leaves two cancels and one code in total.
        Host.wechat(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        game.host.pass(200);
        assertEquals(2, game.lines("onLoginRespCancel").size());
        assertEquals(1, game.lines("onLoginResp(").size());
    }
}
