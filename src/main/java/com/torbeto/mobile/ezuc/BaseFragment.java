/*
 * Gives each fragment the app's WebAgent and PhoneAgent, looked up through the fragment's current
 * context on every call instead of kept in a field.
 */
package com.torbeto.mobile.ezuc;

import androidx.fragment.app.Fragment;

import com.torbeto.mobile.ezuc.agent.PhoneAgent;
import com.torbeto.mobile.ezuc.agent.WebAgent;

public class BaseFragment extends Fragment {

    public WebAgent getWebAgent() {
        return WebAgent.getInstance(getContext());
    }

    public PhoneAgent getPhoneAgent() {
        return PhoneAgent.getInstance(getContext());
    }
}
