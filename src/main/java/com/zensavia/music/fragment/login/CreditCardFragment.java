/*
 * Collects credit card details during registration and submits them with the account's username
 * and password, which newInstance passes in through the fragment arguments. The expiry month and
 * year come from two NumberPicker dialogs, one over a fixed month list and one over 20 years
 * starting at the current year, and are held in the month and year fields.
 * FourDigitCardFormatWatcher groups the card number field as it is typed. A register tap strips
 * the hyphens and runs a chain of checks that stops at the first failure with a dialog; only when
 * all pass does it call addCreditCard on a background task. Success opens RegisterFinishFragment
 * with the same username and password.
 */
package com.zensavia.music.fragment.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.Constants;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.api.CreditCardResponse;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.LuhnValidator;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaButton;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreditCardFragment extends ActionBarFragment {

    /**
     * Argument keys used by newInstance; KEY_EMAIL carries the username, and both values are read
     * back in onCreateContentView.
     */
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";

    @ViewInject(R.id.page_credit_card_card_holder)
    private ZensaviaEditText cardHolderEditText;

    @ViewInject(R.id.page_credit_card_card_number)
    private ZensaviaEditText cardNumberEditText;

    @ViewInject(R.id.page_credit_card_card_cvv)
    private ZensaviaEditText cardCVVEditText;

    @ViewInject(R.id.page_credit_card_card_month)
    private ZensaviaButton monthButton;

    @ViewInject(R.id.page_credit_card_card_year)
    private ZensaviaButton yearButton;

    @ViewInject(R.id.page_credit_card_tnc)
    private ZensaviaTextView tncTextView;

    @ViewInject(R.id.page_credit_card_privacy)
    private ZensaviaTextView privacyTextView;

    @ViewInject(R.id.page_credit_card_promotion_banner)
    private ImageView promotionBanner;

    /**
     * The current expiry selection. Each view creation resets it to the first month and year, and
     * the pickers change it as their wheels turn.
     */
    private String month = "";
    private String year = "";

    /**
     * English three-letter abbreviations. They must keep this form because isValidExpiryDate
     * parses them with the MMM pattern in Locale.US, and the picker displays these same strings.
     */
    private String[] months = {"Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};


    /**
     * Filled in onCreateContentView, so its entries are null until the view has been created.
     */
    private String[] years = new String[20];

    /**
     * Account credentials taken from the arguments. They are sent with the card and passed on to
     * RegisterFinishFragment, and stay null if no arguments were set.
     */
    private String username;
    private String password;

    public static CreditCardFragment newInstance(String username, String password) {

        CreditCardFragment creditCardFragment = new CreditCardFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_EMAIL, username);
        bundle.putString(KEY_PASSWORD, password);
        creditCardFragment.setArguments(bundle);

        return creditCardFragment;
    }


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.page_credit_card, null);
        ViewUtils.inject(this, view);

        setTitle(R.string.register);

        // Set Text Watcher
        cardNumberEditText.addTextChangedListener(new FourDigitCardFormatWatcher());

        // Set Underline
        tncTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tncTextView.getPaint().setAntiAlias(true);

        // Set Underline
        privacyTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyTextView.getPaint().setAntiAlias(true);

        // Years come from the device clock at view creation: if the current year is Y, the entries
        // are the strings Y through Y+19.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = 0; i < 20; i++) {
            years[i] = currentYear + i + "";
        }

        // With these defaults, an untouched form submits the first month of the current year.
        // isValidExpiryDate always rejects that month, because its first day is earlier than 90
        // days from now.
        month = months[0];
        year = years[0];

        if (getArguments() != null) {
            username = getArguments().getString(KEY_EMAIL);
            password = getArguments().getString(KEY_PASSWORD);
        }

        // Set Banner
        if (Constants.Language.tc.equals(Constants.currentLanguage)) {
            promotionBanner.setImageResource(R.mipmap.hmv_promotion_banner_tc);
        } else if (Constants.Language.sc.equals(Constants.currentLanguage)) {
            promotionBanner.setImageResource(R.mipmap.hmv_promotion_banner_sc);
        } else {
            // Any other value of Constants.currentLanguage, null included, falls through to the
            // English banner.
            promotionBanner.setImageResource(R.mipmap.hmv_promotion_banner_en);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.page_credit_card_tnc)
    public void onTermsClick(View termsBtn) {

        // show terms and conditions page

        ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(getString(R.string.t_and_c), "http://api.melodyhub.example/v4/weblink/tnc/melodyhub");
        getMainActivity().popupFragment(zensaviaWebViewFragment);
    }

    @OnClick(R.id.page_credit_card_privacy)
    public void onPrivacyStatement(View privacyStatementBtn) {

        // show privacy statement page

        ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(getString(R.string.privacy_statement).toUpperCase(), String.format("http://api.melodyhub.example/v4/weblink/privacy/%1$s", "melodyhub"));
        getMainActivity().popupFragment(zensaviaWebViewFragment);
    }

    @OnClick(R.id.page_credit_card_card_cvv_info)
    public void onCVVInfoClick(View v) {
        AlertDialog dialog = ItemUtils.createDialog(getContext(), getString(R.string.credit_card_card_cvv_info));
        dialog.show();
    }

    @OnClick(R.id.page_credit_card_card_month)
    public void onCreditCardMonthClick(View creditCardMonthButton) {

        // The picker works on indices 0 to 11 with the month strings shown as labels. Its starting
        // index comes from findIndexOf, so a value that is not in the list starts at index 0.
        NumberPicker numberPicker = new NumberPicker(getContext());
        numberPicker.setMaxValue(months.length - 1);
        numberPicker.setMinValue(0);
        numberPicker.setDisplayedValues(months);
        numberPicker.setValue(findIndexOf(month, months));
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            /**
             * Called upon a change of the value.
             *
             * @param picker The NumberPicker associated with this listener.
             * @param oldVal The previous value.
             * @param newVal The new value.
             */
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The field updates as soon as the wheel moves, before OK is pressed. OK only
                // copies the value to the button label, so closing the dialog another way still
                // changes the month that is submitted.
                month = months[picker.getValue()];
            }
        });

        AlertDialog.Builder builder = new AlertDialog
                .Builder(getContext())
                .setView(numberPicker);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                monthButton.setText(month);
            }
        });

        builder.show();
    }

    @OnClick(R.id.page_credit_card_card_year)
    public void onCreditCardYearClick(View creditCardYearButton) {
        // Same scheme as the month picker, over the 20 year strings: the year field follows the
        // wheel directly, and OK only relabels yearButton.
        NumberPicker numberPicker = new NumberPicker(getContext());
        numberPicker.setMaxValue(years.length - 1);
        numberPicker.setMinValue(0);
        numberPicker.setDisplayedValues(years);
        numberPicker.setValue(findIndexOf(year, years));
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            /**
             * Called upon a change of the value.
             *
             * @param picker The NumberPicker associated with this listener.
             * @param oldVal The previous value.
             * @param newVal The new value.
             */
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                year = years[picker.getValue()];
            }
        });

        AlertDialog.Builder builder = new AlertDialog
                .Builder(getContext())
                .setView(numberPicker);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yearButton.setText(year);
            }
        });

        builder.show();
    }

    @OnClick(R.id.page_credit_card_register_button)
    private void onRegisterButtonClick(View v) {

        final String cardHolder = cardHolderEditText.getText().toString();
        // Removes the hyphens that FourDigitCardFormatWatcher inserts, so 1234-5678-9012-3456
        // becomes the 16 digits that are checked and sent.
        final String cardNumber = cardNumberEditText.getText().toString().replace("-", "");
        final String cardMonth = month;
        final String cardYear = year;
        final String cardCVV = cardCVVEditText.getText().toString();
        final String cardType;
        // cardType is worked out before validation and stays null for unsupported numbers; such
        // numbers are rejected below before the request is built.
        if (LuhnValidator.isSupportedCard(cardNumber)) {
            cardType = LuhnValidator.getType(cardNumber);
        } else {
            cardType = null;
        }

        // The checks run in a fixed order, and each failure shows one dialog and returns, so only
        // the first problem is reported. The order is: a holder name of at least 5 characters,
        // exactly 16 digits, a passing Luhn check, a supported card type, a CVV of at least 3
        // characters, then the expiry.
        if (cardHolder.length() < 5) {
            AlertDialog dialog = ItemUtils.createDialog(getContext(), getString(R.string.credit_card_card_holder_less_than_five_characters));
            dialog.show();
            return;
        }

        if (cardNumber.length() < 16 || cardNumber.length() > 16) {
            AlertDialog dialog = ItemUtils.createDialog(getContext(), getString(R.string.credit_card_card_number_less_than_sixteen_characters));
            dialog.show();
            return;
        }

        if (!LuhnValidator.validate(cardNumber)) {
            AlertDialog dialog = ItemUtils.createDialog(getContext(), getString(R.string.credit_card_card_number_invalid));
            dialog.show();
            return;
        }

        if (!LuhnValidator.isSupportedCard(cardNumber)) {
            AlertDialog dialog = ItemUtils.createDialog(getContext(), getString(R.string.credit_card_card_number_only_support_visa_and_mastercard));
            dialog.show();
            return;
        }

        if (cardCVV.length() < 3) {
            AlertDialog dialog = ItemUtils.createDialog(getContext(), getString(R.string.credit_card_card_cvv_less_than_three_characters));
            dialog.show();
            return;
        }

        // isValidExpiryDate returns true when the expiry is too close, so true means rejection
        // here.
        if (isValidExpiryDate()) {
            AlertDialog dialog = ItemUtils.createDialog(getContext(), getString(R.string.credit_card_card_expiry_date));
            dialog.show();
            return;
        }

        // All inputs were captured as finals before the task is built, so later edits to the form
        // do not change what is sent.
        ZensaviaAsyncTask<Void, Void, CreditCardResponse> task = new ZensaviaAsyncTask<Void, Void, CreditCardResponse>(getActivity()) {

            @Override
            protected CreditCardResponse doInBackground(Void aVoid) throws ConnectionException,
                    InvalidNetworkException, ResponseErrorException {

                return getZensaviaApplication().getMainApiManager().getLoginApiManager()
                        .addCreditCard(username, password, cardHolder, cardNumber, cardMonth, cardYear, cardCVV, cardType);
            }

            @Override
            protected void doOnSuccess(CreditCardResponse creditCardResponse) {

                // Uses the two-argument newInstance with the credentials that came in through the
                // arguments.
                RegisterFinishFragment fragment = RegisterFinishFragment.newInstance(username, password);
                getNavigationFragment().pushFragment(fragment);

            }

            @Override
            protected boolean doOnException(Exception ex) {
                // Only server-reported errors are shown here; any other exception returns false.
                if (ex instanceof ResponseErrorException) {
                    AlertDialog dialog = ItemUtils.createDialog(CreditCardFragment.this.getActivity(), ((ResponseErrorException) ex).getMsg());
                    dialog.show();
                    return true;
                }

                return false;
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);

    }

    /**
     * A linear search that returns the first index whose element equals target, or 0 when none
     * does, so a picker falls back to its first entry. Example: Mar in months gives 2, and a null
     * target gives 0.
     */
    private int findIndexOf(String target, String[] stringOfArray) {

        int index = 0;

        for (int i = 0; i < stringOfArray.length; i++) {

            String object = stringOfArray[i];

            Log.d("OBJECT", object);
            if (object.equals(target)) {

                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Groups the card number into blocks of four. It inserts a hyphen whenever the text reaches a
     * length that is a multiple of 5 with a digit in last place. Changing the Editable here calls
     * afterTextChanged again, but the new length is no longer a multiple of 5, so the chain stops
     * after one nested call.
     */
    public static class FourDigitCardFormatWatcher implements TextWatcher {

        // Change this to what you want... ' ', '-' etc..
        private static final char hyphen = '-';

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing.
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing.

        }

        @Override
        public void afterTextChanged(Editable s) {


            // Trims a trailing hyphen at a multiple-of-5 length. For example, deleting the 5 from
            // 1234-5 leaves 1234-, which becomes 1234, so a backspace over a group's first digit
            // also removes its hyphen.
            if (s.length() > 0 && (s.length() % 5) == 0) {
                char c = s.charAt(s.length() - 1);
                if (hyphen == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }


            if (s.length() > 0 && (s.length() % 5) == 0) {


                char c = s.charAt(s.length() - 1);


                // Inserts the hyphen before the last digit, so 12345 becomes 1234-5. The split
                // count caps the number of groups: 1234-5678-90123 splits into 3 pieces, so a
                // third hyphen goes in, but a 20-character entry already has 4 pieces and gets
                // nothing more.
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(hyphen)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(hyphen));
                }
            }
        }
    }

    /**
     * Returns true when the first day of the selected month falls before the date 90 days from
     * now, meaning the expiry is too close. The day of the month plays no part, because yyyy-MMM
     * parses to the first of the month. Example: a month starting 60 days from today gives true,
     * and one starting 120 days from today gives false.
     */
    private boolean isValidExpiryDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, 90);
        // Locale.US makes MMM match the English abbreviations in months whatever the device
        // language is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM", Locale.US);
        Date selectedDate = null;
        Log.d("CREDIT CARD", year + "-" + month);
        try {
            selectedDate = sdf.parse(year + "-" + month);
        } catch (ParseException e) {
            e.getMessage();
        }
        return c.getTime().after(selectedDate);
    }
}
