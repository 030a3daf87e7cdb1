/*
 * Lets the user edit and save the company name, email, address, default message, a "use current
 * date" flag and a signature image, all kept in the default SharedPreferences. On start,
 * onActivityCreated finds the views in the host activity, loads the stored values into fields and
 * views, and then attaches listeners. Edits stay in the views and fields until the save menu
 * action checks the email and writes all six keys together. A signature is captured by a separate
 * activity started with request code 1; on success the fragment records a fixed file name and
 * loads that image from a folder on external storage.
 */
package com.norderix.invoicemakerapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

public class SettingsFragment extends Fragment {
    CoordinatorLayout coordinatorLayout;
    TextInputLayout company_name_text_input_layout, email_id_text_input_layout, address_text_input_layout, message_text_input_layout;
    EditText edtTxtCompanyName, edtTxtEmailId, edtTxtAddress, edtTxtMessage;
    CheckBox checkbox1;
    ImageButton btnAttachment, btnGetSignature;
    ImageView imgSignature;

    /**
     * Folder under the external storage root, with a trailing slash so a file name can be appended
     * directly, e.g. "signature.png" gives ".../InvoiceMaker/signature.png".
     */
    final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/InvoiceMaker/";
    /**
     * signatureId is a file name relative to path, taken from preferences in populate and replaced
     * after a successful capture; the company and message strings mirror what was last loaded or
     * saved.
     */
    String signatureId = "", companyName, companyEmail, companyAddress, message;
    String[] messageTemplates;

    /**
     * Boxed flag set by populate before any listener or save can read it; the checkbox listener
     * keeps it in step with the view, and save writes it out.
     */
    Boolean useCurrentDate;
    /**
     * Index into messageTemplates of the last template confirmed with OK. It starts at 0 and is
     * never read from or written to preferences, so each new instance of this fragment preselects
     * the first template.
     */
    int selected;

    /**
     * Returns false for null; otherwise the whole text must match Patterns.EMAIL_ADDRESS. The save
     * handler treats an empty email separately, so this result only matters for non-empty input.
     */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked, so the save action would never appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.activity_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: initComponents assigns the view fields that populate and setListeners
        // use. Loading values before attaching listeners also means the setText and setChecked
        // calls in populate do not trigger them.
        initComponents();
        populate();
        setListeners();

        getActivity().setTitle(getResources().getString(R.string.settings));
    }

    private void initComponents() {
        // All lookups go through getActivity() rather than the inflated fragment view, so these
        // ids must be found in the activity's hierarchy. The toolbar becomes the support action
        // bar, and its home button shows the menu icon.
        Toolbar mToolbar = getActivity().findViewById(R.id.toolbar_actionbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

        coordinatorLayout = getActivity().findViewById(R.id.coordinatorLayout);
        company_name_text_input_layout = getActivity().findViewById(R.id.company_name_text_input_layout);
        email_id_text_input_layout = getActivity().findViewById(R.id.email_id_text_input_layout);
        address_text_input_layout = getActivity().findViewById(R.id.address_text_input_layout);
        message_text_input_layout = getActivity().findViewById(R.id.message_text_input_layout);
        edtTxtCompanyName = getActivity().findViewById(R.id.edtTxtCompanyName);
        edtTxtEmailId = getActivity().findViewById(R.id.edtTxtEmailId);
        edtTxtAddress = getActivity().findViewById(R.id.edtTxtAddress);
        edtTxtMessage = getActivity().findViewById(R.id.edtTxtMessage);
        checkbox1 = getActivity().findViewById(R.id.checkbox1);
        btnAttachment = getActivity().findViewById(R.id.btnAttachment);
        btnGetSignature = getActivity().findViewById(R.id.btnGetSignature);
        imgSignature = getActivity().findViewById(R.id.imgSignature);

        // Five templates loaded from resources; their order sets the indexes used by selected and
        // by the choice dialog.
        messageTemplates = new String []{getResources().getString(R.string.message1),
                getResources().getString(R.string.message2),
                getResources().getString(R.string.message3),
                getResources().getString(R.string.message4),
                getResources().getString(R.string.message5)};
    }

    private void populate() {
        // The keys read here are the ones written by onOptionsItemSelected; when nothing has been
        // saved yet, the text fields get "" and the flag gets false.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        companyName = preferences.getString("companyName", "");
        companyEmail = preferences.getString("companyEmail", "");
        companyAddress = preferences.getString("companyAddress", "");
        useCurrentDate = preferences.getBoolean("useCurrentDate", false);
        message = preferences.getString("message", "");
        signatureId = preferences.getString("signatureId", "");

        edtTxtCompanyName.setText(companyName);
        edtTxtEmailId.setText(companyEmail);
        edtTxtAddress.setText(companyAddress);
        edtTxtMessage.setText(message);
        checkbox1.setChecked(useCurrentDate);
        showSignature();
    }

    private void showSignature() {
        // decodeFile returns null when the file is missing or cannot be decoded. In that case the
        // ImageView is left as it was rather than cleared.
        Bitmap bmp = BitmapFactory.decodeFile(path + signatureId);
        if(bmp != null)
            imgSignature.setImageBitmap(bmp);
    }

    private void setListeners() {
        edtTxtEmailId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the email clears the error that a failed save placed on its layout.
                email_id_text_input_layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the field changes here; nothing is stored until the save action runs.
                useCurrentDate = isChecked;
            }
        });

        btnGetSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addSignature();
            }
        });

        btnAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMessage();
            }
        });
    }

    private void addSignature() {
        Intent i = new Intent(getActivity(), CaptureSignatureActivity.class);
        // Request code 1 must match the check in onActivityResult. Starting the activity through
        // the fragment sends the result back to this fragment's onActivityResult.
        startActivityForResult(i, 1);
    }

    private void selectMessage() {
        // A one-element array, because the anonymous listener can only capture final locals but
        // must change the chosen index.
        final int[] value = new int[1];
        // start from the currently checked item so OK without a new choice keeps it
        value[0] = selected;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setTitle(getResources().getString(R.string.select_suitable_message))
                .setSingleChoiceItems(messageTemplates, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        value[0] = which;
                    }
                })
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // substring(1) drops the first character of the chosen template
                                // before placing it in the message field, e.g. a template "Xabc"
                                // becomes "abc". This replaces whatever the user had typed.
                                edtTxtMessage.setText(messageTemplates[value[0]].substring(1));
                                // selected changes only on OK; Cancel keeps the earlier choice,
                                // and the next dialog opens with that item checked.
                                selected = value[0];
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Handles only request code 1. Any other code, or a result other than RESULT_OK, leaves the
     * signature unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // Records the fixed file name and reloads the image from path. The name reaches
                // preferences only when the user later saves.
                signatureId = "signature.png";
                showSignature();
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the save menu with the activity's inflater rather than the one passed in; both
        // add the same items to menu.
        getActivity().getMenuInflater().inflate(R.menu.menu_save, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            companyName = edtTxtCompanyName.getText().toString();
            companyEmail = edtTxtEmailId.getText().toString();
            companyAddress = edtTxtAddress.getText().toString();
            message = edtTxtMessage.getText().toString();
            Boolean isValid = isValidEmail(companyEmail);

            // An empty email is allowed. Only a non-empty invalid email blocks the save: it shows
            // an error and writes nothing, and the error is cleared again by the text watcher on
            // the next edit.
            if(!companyEmail.equals("") && !isValid) {
                email_id_text_input_layout.setError("Invalid email id");
            } else {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("companyName", companyName);
                editor.putString("companyEmail", companyEmail);
                editor.putString("companyAddress", companyAddress);
                editor.putBoolean("useCurrentDate", useCurrentDate);
                editor.putString("message", message);
                editor.putString("signatureId", signatureId);
                // commit writes synchronously on the calling thread, so the values are stored
                // before the snackbar confirms the save.
                editor.commit();

                Snackbar.make(coordinatorLayout, getResources().getString(R.string.save_successfully), Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
            }
        }
        // Every item, including save, ends by returning the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
