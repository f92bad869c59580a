package net.business.coreservices.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.asynchronous.v2_RefreshDeviceTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.base.DemoActionDataHandlerImpl;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;

import data.Session;

import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;

import net.request.BaseRequest;
import net.request.RequestArgs;
import net.request.RequestResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In demo mode an action goes to the dashboard's DemoActionDataHandlerImpl, which rewrites the DEMO value row. */
@RunWith(RobolectricTestRunner.class)
public class DemoActionTest {

    private static final String LIGHT = "DEVC_00000000000000000000000000000000001";

    @Test
    public void aDemoActionRewritesTheDemoValueRow() throws Exception {
        ((BaseApplication) RuntimeEnvironment.getApplication()).setNetworkAccess(Session.NetworkAccessType.DEMO);
        BaseRequest.setHandler(new DemoActionDataHandlerImpl(Robolectric.buildActivity(v2_DashBoardActivity.class).get()));
        final RequestResponse[] response = new RequestResponse[1];
        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(LIGHT, DevicePropertyEnum.TOR_SW.toString(), DeviceActionEnum.OFF.toString()),
                new BaseRequest.Callback() {
                    @Override
                    public void onResponse(RequestArgs args, RequestResponse r) {
                        response[0] = r;
                    }
                });
        BaseRequest.setHandler(null);
        assertTrue(response[0].isSuccessful);

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        DeviceDescriptor light = new v2_RefreshDeviceTask(activity, LIGHT).execute().get(10, TimeUnit.SECONDS);
        assertEquals("false", light.getState(DeviceStateEnum.LIGHT.toString()).getValue(0).getValue());
    }
}
