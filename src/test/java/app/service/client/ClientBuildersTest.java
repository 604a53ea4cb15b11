/*
 * Tests the client builders. AuthClientBuilder makes a client that binds the sign-in service,
 * reports connection or failure to its two listeners and passes the service's answer to its
 * callbacks. UnsupportedClientBuilder throws on build, and all AuthOptions compare equal. The
 * listeners and callbacks write into fields that the tests then read.
 */
package app.service.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zat;

import app.common.ConnectionSettings;
import app.signin.DefaultSignInCallbacks;
import app.signin.FakeSignInService;
import app.signin.ResolveAccountResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientBuildersTest {
    /**
     * The action the client binds with; tests either register the fake service for it or make it
     * unbindable.
     */
    private static final String ACTION = "com.google.android.gms.signin.service.START";
    private static final Account ACCOUNT = new Account("a@b.c", "com.google");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One-slot holders that the callbacks fill; they stay null when a callback never runs.
     */
    private final ResolveAccountResult[] delivered = new ResolveAccountResult[1];
    private final ConnectionResult[] failed = new ConnectionResult[1];
    private boolean connected;

    private void connect() {
        AuthClient client = (AuthClient) new AuthClientBuilder().buildClient(app, Looper.getMainLooper(),
                new ConnectionSettings(ACCOUNT), AuthOptions.DEFAULT, () -> connected = true, r -> failed[0] = r);
        client.setCallbacks(new DefaultSignInCallbacks() {
            @Override
            public void onResolveAccountResponse(ResolveAccountResult result) {
                delivered[0] = result;
            }
        });
        // Idling the main looper after connectService runs the posted connection work, so listener
        // and callback results are in place before the asserts.
        client.connectService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void authClientSignsInThroughTheBoundServiceAndDeliversItsAnswer() {
        FakeSignInService service = new FakeSignInService();
        // Intents with ACTION for the gms package now bind to the fake, whose binder receives the
        // sign-in transaction.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "SignInService"), service);
        connect();
        assertTrue(connected);
        assertNull(failed[0]);
        assertEquals(12, service.code);
        // The account request is compared by the bytes it writes.
        assertArrayEquals(FakeSignInService.bytes(new zat(ACCOUNT, 0, null)), FakeSignInService.bytes(service.accountRequest));
        assertTrue(delivered[0].getConnectionResult().isSuccess());
    }

    @Test
    public void failedBindTellsTheFailedListener() {
        // Binding for ACTION now fails, so only the failed listener should hear of it.
        shadowOf(app).declareActionUnbindable(ACTION);
        connect();
        assertNotNull(failed[0]);
        assertTrue(!connected && delivered[0] == null);
    }

    @Test
    public void unsupportedBuilderAlwaysThrowsAndAllAuthOptionsAreOne() {
        // Throws NullPointerException even with valid arguments. The listeners call fail, so any
        // callback would end the test.
        assertThrows(NullPointerException.class, () -> new UnsupportedClientBuilder().buildClient(app,
                Looper.getMainLooper(), new ConnectionSettings(ACCOUNT), AuthOptions.DEFAULT, () -> fail(), r -> fail()));
        AuthOptions other = new AuthOptions(true, true, "x", true, "id", "d.com", true, 1L, 2L, null);
        // Every field differs from DEFAULT, yet equality and hash code still match.
        assertEquals(AuthOptions.DEFAULT, other);
        assertEquals(AuthOptions.DEFAULT.hashCode(), other.hashCode());
    }
}
