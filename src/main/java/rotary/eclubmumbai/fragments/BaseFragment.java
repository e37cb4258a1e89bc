/*
 * Base fragment that requires its host to implement ScreenChangeListener and
 * OnFragmentInteractionListener, holding both from onAttach until onDetach. Subclasses use
 * addFragment and setTitle, which pass the call on to the host only when it is a BaseActivity;
 * otherwise the call does nothing. getContext is overridden to return the Context saved at attach
 * time.
 */
package rotary.eclubmumbai.fragments;

import android.content.Context;

import androidx.annotation.AnimRes;
import androidx.fragment.app.Fragment;

import rotary.eclubmumbai.activities.BaseActivity;
import rotary.eclubmumbai.interfaces.OnFragmentInteractionListener;
import rotary.eclubmumbai.interfaces.ScreenChangeListener;

abstract public class BaseFragment extends Fragment{

    protected Context context;
    private ScreenChangeListener screenChangeListener;
    private OnFragmentInteractionListener mListener;

    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        this.context = context;

        if (context instanceof ScreenChangeListener) {
            screenChangeListener = (ScreenChangeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ScreenChangeListener");
        }

        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach () {
        super.onDetach();
        mListener = null;
        screenChangeListener = null;
    }

    /**
     * If the host is not a BaseActivity, the request is dropped without any signal.
     */
    protected void addFragment(int containerViewId, Fragment fragment, String fragmentTag, boolean addToBackStack,
                               @AnimRes int transitionIn, @AnimRes int transitionOut, @AnimRes int transitionPopIn, @AnimRes int transitionPopOut) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addFragment(containerViewId, fragment, fragmentTag, addToBackStack, transitionIn, transitionOut, transitionPopIn, transitionPopOut);
        }
    }

    protected void setTitle(String title) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).setTitle(title);
        }
    }

    /**
     * Returns the Context saved in onAttach instead of the framework's value, so it is null before
     * the first attach and still returns the old host after detach.
     */
    @Override
    public Context getContext() {
        return context;
    }

    public OnFragmentInteractionListener getGlobalFragmentInteractionListener() {
        return mListener;
    }

    public ScreenChangeListener getScreenChangeListener() {
        return screenChangeListener;
    }
}
