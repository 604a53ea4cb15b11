/*
 * Tests the fitness helpers. FitnessOptions maps an access level to one of a DataType's scopes and
 * compares by value. AccountOptions drops the default-account marker only when the device reports
 * the cn.google feature. UnsubscribeClient returns a task that is already done.
 */
package app.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FitnessTest {
    /**
     * A step data type with a name, a read scope and a write scope, used as the input for every
     * test.
     */
    private static final DataType STEPS = new DataType("com.google.step_count.delta", "fitness.activity.read",
            "fitness.activity.write");

    @Test
    public void addScopeTakesTheReadOrWriteScopeAndRejectsOtherAccess() {
        // Access 0 takes the read scope, and 1 takes the write scope.
        FitnessOptions read = FitnessOptions.builder().addScope(STEPS, 0).build();
        assertEquals(Arrays.asList(new Scope("fitness.activity.read")), read.getScopes());
        FitnessOptions write = FitnessOptions.builder().addScope(STEPS, 1).build();
        assertEquals(Arrays.asList(new Scope("fitness.activity.write")), write.getScopes());
        assertEquals(read, FitnessOptions.builder().addScope(STEPS, 0).build());
        assertEquals(read.hashCode(), FitnessOptions.builder().addScope(STEPS, 0).build().hashCode());
        // Any other access, here 2, throws at addScope, before build.
        assertThrows(IllegalArgumentException.class, () -> FitnessOptions.builder().addScope(STEPS, 2));
    }

    @Test
    public void defaultAccountBecomesNullOnlyOnACnGoogleDevice() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleSignInAccount user = GoogleSignInAccount.fromAccount(new Account("a@b.c", "com.google"));
        // An account under the "<<default account>>" name, which becomes null only on a cn.google
        // device.
        GoogleSignInAccount byDefault = GoogleSignInAccount.fromAccount(new Account("<<default account>>", "com.google"));
        assertSame(byDefault, new AccountOptions(context, byDefault).getAccount());
        // Order matters here: the feature is declared only after the first check. After it, the
        // same default account gives null, while a named account still comes back as the same
        // object.
        shadowOf(context.getPackageManager()).setSystemFeature("cn.google", true);
        assertNull(new AccountOptions(context, byDefault).getAccount());
        assertSame(user, new AccountOptions(context, user).getAccount());
    }

    @Test
    public void unsubscribeCompletesItsTask() {
        // The activity is built without setup, and unsubscribe still completes its task.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AccountOptions options = new AccountOptions(activity, GoogleSignInAccount.fromAccount(new Account("a@b.c", "com.google")));
        Task<Void> task = new UnsubscribeClient(activity, options).unsubscribe(STEPS);
        assertTrue(task.isComplete() && task.isSuccessful());
    }
}
