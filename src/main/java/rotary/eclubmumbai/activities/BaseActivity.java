/*
 * Lets subclasses show a fragment by adding it to a container view with custom enter, exit and pop
 * animations, and commits the transaction straight away.
 */
package rotary.eclubmumbai.activities;

import androidx.annotation.AnimRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class BaseActivity extends AppCompatActivity {

    public void addFragment(int containerViewId, Fragment fragment, String fragmentTag, boolean addToBackStack,
                            @AnimRes int transitionIn, @AnimRes int transitionOut, @AnimRes int transitionPopIn, @AnimRes int transitionPopOut) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(transitionIn, transitionOut, transitionPopIn, transitionPopOut)
                .add(containerViewId, fragment, fragmentTag);
        // The tag doubles as the back stack entry name; without this step Back does not undo the
        // add.
        if (addToBackStack) {
            transaction.addToBackStack(fragmentTag);
        }
        transaction.commit();
    }
}
