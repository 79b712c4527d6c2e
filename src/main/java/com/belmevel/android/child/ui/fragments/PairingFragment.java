/*
 * Displays a QR code that encodes the child's user id. If the Session already holds an id, the
 * code is drawn at once. Otherwise, when the network is up, InitIO registers with the backend and
 * calls back registeredOnline, which saves the id in the Session and draws the code. With no
 * network the spinner is hidden and a toast asks for a connection. The hosting activity must
 * implement PairingFragmentListener, which declares no methods.
 */
package com.belmevel.android.child.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.quavomex.android.lib.parentalcontrol.io.contracts.InitContract;
import com.quavomex.android.lib.parentalcontrol.io.belmeVel.InitIO;
import com.belmevel.android.child.R;
import com.belmevel.android.child.core.Session;
import com.belmevel.android.child.utils.Logger;
import com.belmevel.android.child.utils.QRCodeHelper;

public class PairingFragment extends Fragment implements InitContract.OnRegisteredOnlineListener {

    private ProgressBar progressBar;
    private ImageView qrCodeView;
    private TextView textView;
    private PairingFragmentListener listener;

    public PairingFragment()
    {

    }

    public static PairingFragment newInstance() {
        return new PairingFragment();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PairingFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "PairingFragmentListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps this object, which was handed to connectChildToBackend as
        // the callback, alive across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_pairing, container, false);
        progressBar = (ProgressBar) result.findViewById(R.id.pairing_fragment_loading);
        qrCodeView = (ImageView) result.findViewById(R.id.pairing_fragment_qrcode);
        textView = (TextView) result.findViewById(R.id.pairing_fragment_text);

        String userId = Session.getInstance(getActivity()).getUserId();
        // With no id yet, the explanatory text stays hidden until showQrCode reveals it together
        // with the code.
        if (userId == null) {
            textView.setVisibility(View.GONE);
            if (NetworkInfoUtil.checkNetworkState(getActivity())) {
                InitIO.getInstance(getActivity()).connectChildToBackend(this);
            } else {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "You must have an internet connection", Toast.LENGTH_LONG).show();
            }
        } else {
            showQrCode(userId);
        }

        return result;
    }

    /**
     * Draws the id as a bitmap at the pixel size of pairing_qrcode_size and swaps the spinner for
     * the code and text. The isAdded and null checks matter because registeredOnline can arrive
     * while the fragment is detached or before its view exists.
     */
    private void showQrCode(String userId) {
        if(isAdded())
        {
            if (qrCodeView!=null) {
                int dimension = getResources().getDimensionPixelSize(R.dimen.pairing_qrcode_size);
                Bitmap bitmap = QRCodeHelper.getBitmap(userId, dimension);
                qrCodeView.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
                qrCodeView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void registeredOnline(String userId) {
        Logger.log("ID is "+userId);
        if (userId != null) {

            if(getActivity() != null){
                Session.getInstance(getActivity()).setUserId(userId);
            }

            showQrCode(userId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public interface PairingFragmentListener {
    }

}
