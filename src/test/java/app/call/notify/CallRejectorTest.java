/*
 * Checks the arguments CallRejector hands to telecom when declining a call. A dynamic proxy stands
 * in for IInCallAdapter and keeps the argument array of each rejectCall. A Call is built by
 * reflection around an InCallAdapter that wraps this proxy. A rejection with a message should send
 * the call id, true and the text; a plain rejection should send the id, false and null.
 */
package app.call.notify;

import static org.junit.Assert.assertArrayEquals;

import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;

import com.android.internal.telecom.IInCallAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CallRejectorTest {

  @Test
  public void declinesRingingCallWithOrWithoutQuickReply() {
    List<Object[]> sent = new ArrayList<>();
    IInCallAdapter telecom = (IInCallAdapter) Proxy.newProxyInstance(
        IInCallAdapter.class.getClassLoader(), new Class<?>[] {IInCallAdapter.class},
        (proxy, method, args) -> {
          if (method.getName().equals("rejectCall")) {
            sent.add(args);
          }
          // Every other adapter method is ignored.
          return null;
        });
    // The Call constructor is hidden, hence ReflectionHelpers; the Phone is null, and the id
    // "call-1" is what each rejectCall must carry.
    Call call = ReflectionHelpers.callConstructor(Call.class,
        ClassParameter.from(Phone.class, null),
        ClassParameter.from(String.class, "call-1"),
        ClassParameter.from(InCallAdapter.class, new InCallAdapter(telecom)),
        ClassParameter.from(String.class, "zendevex.zendevex"),
        ClassParameter.from(int.class, 34));

    CallRejector.rejectCallWithMessage(call, "Call you back later");
    CallRejector.rejectCall(call);

    // The entries in sent follow the order of the two calls above: message first, plain second.
    assertArrayEquals(new Object[] {"call-1", true, "Call you back later"}, sent.get(0));
    assertArrayEquals(new Object[] {"call-1", false, null}, sent.get(1));
  }
}
