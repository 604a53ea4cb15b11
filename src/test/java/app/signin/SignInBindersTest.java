/*
 * Tests both directions of the sign-in binder pair: DefaultSignInCallbacks decoding incoming
 * callback codes, and SignInServiceProxy encoding signIn as a transaction. The callbacks are
 * driven by hand-built parcels through call. The proxy is pointed at FakeSignInService, whose
 * fields hold what arrived.
 */
package app.signin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.internal.base.zac;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInBindersTest {
    private static final Account ACCOUNT = new Account("a@b.c", "com.google");

    /**
     * Keeps the last result passed to onResolveAccountResponse; it stays null until code 8
     * arrives.
     */
    static final class Recorder extends DefaultSignInCallbacks {
        ResolveAccountResult result;

        @Override
        public void onResolveAccountResponse(ResolveAccountResult resolveAccountResult) {
            result = resolveAccountResult;
        }
    }

    /** Sends code with args to the callbacks; true when handled, every argument read and no error replied. */
    private static boolean call(Recorder callbacks, int code, Parcelable... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
        for (Parcelable arg : args) {
            // The arguments follow the interface token in the order given.
            zac.zac(data, arg);
        }
        // transact on a local Binder runs onTransact in the same process; false means the code is
        // not handled.
        if (!callbacks.transact(code, data, reply, 0)) {
            return false;
        }
        // Nothing left unread shows that the callbacks consumed every argument.
        assertEquals(0, data.dataAvail());
        // The reply is rewound before readException, which rethrows any error the handler wrote.
        reply.setDataPosition(0);
        reply.readException();
        return true;
    }

    @Test
    public void callbacksForwardCode8AndAcknowledgeTheOtherKnownCodes() throws RemoteException {
        Recorder callbacks = new Recorder();
        assertTrue(call(callbacks, 8, new ResolveAccountResult(1, new ConnectionResult(ConnectionResult.SUCCESS), null)));
        assertTrue(callbacks.result.getConnectionResult().isSuccess());

        // Code 3 carries two arguments. Codes 4, 6, 7 and 9 are acknowledged without setting the
        // recorded result.
        assertTrue(call(callbacks, 3, new ConnectionResult(ConnectionResult.SUCCESS), new SignInResponse()));
        assertTrue(call(callbacks, 4, Status.RESULT_SUCCESS));
        assertTrue(call(callbacks, 6, Status.RESULT_CANCELED));
        assertTrue(call(callbacks, 7, Status.RESULT_SUCCESS, GoogleSignInAccount.fromAccount(ACCOUNT)));
        assertTrue(call(callbacks, 9, new AvailableScopesResponse(Arrays.asList("s"), "a@b.c")));
        // Code 5 is not handled, so transact returns false.
        assertFalse(call(callbacks, 5, Status.RESULT_SUCCESS));
    }

    @Test
    public void signInSendsTransaction12WithTheRequestThenTheCallbacks() throws RemoteException {
        FakeSignInService service = new FakeSignInService();
        Recorder callbacks = new Recorder();
        // The fake answers within the transaction, so its fields are filled when signIn returns.
        new SignInServiceProxy(service).signIn(new SignInAccountRequest(3, new zat(ACCOUNT, 0, null)), callbacks);
        assertEquals(12, service.code);
        assertEquals(3, service.request.version);
        assertArrayEquals(FakeSignInService.bytes(new zat(ACCOUNT, 0, null)), FakeSignInService.bytes(service.request.request));
        // In one process, the binder read back is the callbacks object itself.
        assertSame(callbacks, service.callbacks);
    }
}
