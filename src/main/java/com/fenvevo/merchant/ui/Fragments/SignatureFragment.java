/*
 * Shows a checkout screen where the customer signs and then confirms or cancels the payment.
 * Arguments are read into flags in onCreateView, which fills SignatureView from the screen data.
 * onCreateOptionsMenu, which needs that view, wires a confirm button that stays disabled until
 * onSignatureChanged reports a non-null JSON signature. Confirming or cancelling takes one of
 * three routes: the Adyen library, an EMV event on the bus, or a plain checkout request.
 * Completion arrives as a CompleteTransactionEvent. A result that arrives while the fragment is
 * paused is kept in mReveivedEvent and posted again by onResume. While resumed, the window is
 * forced fullscreen and landscape.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.core.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.BrandingLogo;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserDetails;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.ConfirmCheckoutRequestEvent;
import com.fenvevo.merchant.events.EmvUserActionEvent;
import com.fenvevo.merchant.events.SendCancelPaymentEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendSignatureEvent;
import com.fenvevo.merchant.helpers.EmvCancelReason;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.SignatureData;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Views.SignatureView;
import com.fenvevo.merchant.ui.animations.AnimationFactory;
import com.fenvevo.merchant.util.Utils;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class SignatureFragment extends CheckoutFragment implements SignatureView.ChangeListener {
	public static final String EXTRA_SIGNATURE_SCREEN = "signature_screen";
	/**
	 * Only the presence of this key is tested, not its value, so even a stored false marks the
	 * checkout as EMV.
	 */
	public static final String EXTRA_IS_EMV_CHECKOUT = "is_emv_checkout";
	public static final String EXTRA_IS_ADYEN_CHECKOUT = "is_adyen_checkout";
	/**
	 * Passed as the second argument to Utils.maskNumber for every signature type that shows a card
	 * number.
	 */
	private static final int UNMASKED_DIGITS = 4;
	/**
	 * For ELV types, only this many characters taken from the card number by
	 * getSubstringOfCardNumber are masked and shown.
	 */
	private static final int ELV_DIGITS_TO_SHOW = 6;
	@Inject
	ReaderLibManager mReaderLibManager;
	@Inject
	ImageLoader mImageLoader;
	@Inject
	AdyenLibManager mAdyenLibManager;
	@Inject
	EventTracker mTracker;
	@Inject
	UserModel mUserModel;

	private SignatureData mScreenData;
	private SignatureView mSignatureView;
	private JSONObject mSignatureData;
	private MenuItem mConfirmItem;
	private TextView mConfirmText;
	private ViewAnimator mViewAnimator;
	private ViewFlipper mViewFlipper;
	private TextView mLegalTextFlipView;
	private MenuItem mCancelLegalItem;
	private boolean mIsEmv;
	private boolean mIsAdyenSignature;
	private boolean mIsSignatureConfirmed;
	private Dialog mProcessingIndicator;
	private Params mParams;
	/**
	 * Holds a checkout result or error that arrived while the fragment was not resumed. onResume
	 * posts it again and then clears it.
	 */
	private rpcEvent mReveivedEvent;

	public SignatureFragment() {
		// Injects here so fields are set whether the fragment comes from newInstance or from the
		// system re-creating it.
		CoreState.Instance().inject(this);
	}

	/**
	 * Always sets the EMV flag and never the Adyen flag, so fragments made here skip
	 * addStaticScreenData and take the EMV confirm and cancel routes.
	 */
	public static SignatureFragment newInstance(SignatureData data) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_SIGNATURE_SCREEN, data);
		bundle.putSerializable(EXTRA_IS_EMV_CHECKOUT, true);

		SignatureFragment fragment = new SignatureFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Needs non-null arguments, since setFragmentArguments reads from the bundle directly.
		setFragmentArguments(getArguments());

		if (!mIsEmv) {
			// Non-EMV screen data lacks business name, amount and legal text, so they are filled
			// in here before fillSignatureView reads them.
			addStaticScreenData();
		}

		View view = inflater.inflate(R.layout.fragment_signature_view, container, false);
		mViewAnimator = (ViewAnimator) view.findViewById(R.id.signature_flipper);
		// ViewFlipper extends ViewAnimator, so both fields refer to the same view, used for page
		// flips and for the branding background.
		mViewFlipper = (ViewFlipper) view.findViewById(R.id.signature_flipper);
		mLegalTextFlipView = (TextView) view.findViewById(R.id.legal_text);
		mSignatureView = (SignatureView) view.findViewById(R.id.signature_widget_view);
		mSignatureView.setOnChangeListener(this);
		fillSignatureView(mScreenData);
		setHasOptionsMenu(true);
		setCoBrandingImage();
		return view;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setCoBrandingImage() {
		List<BrandingLogo> brandingLogos = mUserModel.getBrandingLogos();
		String imageFolder = getString(R.string.setting_image_folder);
		// Loads only the first logo that has a URL for the signature_android usage, because of the
		// break below. If no logo has one, the background is left unchanged.
		if (!brandingLogos.isEmpty()) {
			for (BrandingLogo logo : brandingLogos) {
				String url = logo.getImageUrlForUsageAndResolution("signature_android", imageFolder);
				if (url != null) {
					mImageLoader.loadImage(url, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// no-op
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// no-op
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Runs after the image loads, possibly after the view is gone, and
							// replaces the flipper background. A fragment no longer added skips it.
							if (!isAdded()) {
								return;
							}
							BitmapDrawable drawable = new BitmapDrawable(getResources(), loadedImage);
							// setBackground exists from Jelly Bean on, and older releases need the
							// older setBackgroundDrawable call.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								mViewFlipper.setBackground(drawable);
							} else {
								mViewFlipper.setBackgroundDrawable(drawable);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							// no-op
						}
					});
					break;
				}
			}
		}
	}

	private void setFragmentArguments(Bundle arguments) {
		mScreenData = (SignatureData) arguments.getSerializable(EXTRA_SIGNATURE_SCREEN);
		mIsEmv = arguments.containsKey(EXTRA_IS_EMV_CHECKOUT);
		mIsAdyenSignature = arguments.containsKey(EXTRA_IS_ADYEN_CHECKOUT);
		// A fresh Params for each view creation. The signature is put into it only when
		// confirming.
		mParams = new Params();
	}

	/**
	 * Flips from the legal-text page back to the signature page and swaps the menu items. It needs
	 * the menu to exist already, because mConfirmItem and mCancelLegalItem are set in
	 * onCreateOptionsMenu.
	 */
	public void openSignatureLayout() {
		AnimationFactory.flipTransition(mViewAnimator, AnimationFactory.FlipDirection.LEFT_RIGHT);
		mConfirmItem.setVisible(true);
		mCancelLegalItem.setVisible(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title comes from the business name, which addStaticScreenData sets for non-EMV
		// screens.
		getActivity().setTitle(mScreenData.getToBusiness());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.signature, menu);
		mConfirmItem = menu.findItem(R.id.confirm_payment);
		mCancelLegalItem = menu.findItem(R.id.cancel_legal_page);

		View confirmPayment = MenuItemCompat.getActionView(mConfirmItem);
		mConfirmText = (TextView) confirmPayment.findViewById(R.id.confirm_text);
		// When the screen data has no button text, the label from the menu layout stays.
		if (mScreenData.getPayButtonText() != null) {
			mConfirmText.setText(mScreenData.getPayButtonText());
		}
		mConfirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Set first so handleOnBackPressed no longer offers cancelling once the signature
				// has been sent.
				mIsSignatureConfirmed = true;
				enableUi(false);
				if (mIsAdyenSignature) {
					// Kept in a field so onPause can dismiss it.
					mProcessingIndicator = ProgressDialogHelper.getProcessingDialog(getActivity());
					mAdyenLibManager.finalizeSignature(mSignatureView.getSignatureAsBitmap(), mSignatureData);
				} else {
					sendCheckoutRequest();
				}
			}
		});
		// Stays disabled until onSignatureChanged receives a non-null JSON signature.
		mConfirmText.setEnabled(false);
		// Gives the signature view the animator and both menu items.
		mSignatureView.setViewAnimator(mViewAnimator);
		mSignatureView.setConfirmItem(mConfirmItem);
		mSignatureView.setCancelLegalItem(mCancelLegalItem);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.cancel_legal_page) {
			// The cancel item returns to the signature page, and the item is still passed on to
			// the superclass.
			openSignatureLayout();
		}
		return super.onOptionsItemSelected((item));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fullscreen landscape while this screen is resumed. onPause restores the normal window
		// and orientation.
		setLandscapeOrientation(true);
		if (mReveivedEvent != null) {
			// Reposts the completion that was stored while paused, choosing SERVER_CONNECTION_LOST
			// for errors and the checkout's own status otherwise. It is then cleared so the
			// completion is posted only once.
			if (mReveivedEvent.isError()) {
				CoreState.getBus().post(new CompleteTransactionEvent(mReveivedEvent.getTransactionId(),
																		 TransactionStatus.SERVER_CONNECTION_LOST,
																		 mReveivedEvent.getResultString()));
			} else {
				rpcEventCheckout receivedEvent = (rpcEventCheckout) mReveivedEvent;
				CoreState.getBus().post(new CompleteTransactionEvent(receivedEvent.getCheckoutTransactionId(),
																		 receivedEvent.getTransactionStatus(),
																		 receivedEvent.getResultString()));
			}
			mReveivedEvent = null;
		}
		// Shows the tip label while this screen is resumed. onPause hides it again.
		showTipLabelIfAdded(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		showTipLabelIfAdded(false);
		setLandscapeOrientation(false);
		if (mProcessingIndicator != null) {
			mProcessingIndicator.dismiss();
		}
	}

	private void enableUi(boolean enabled) {
		mSignatureView.setEnabled(enabled);
		// Detaching the listener stops onSignatureChanged from re-enabling the confirm button
		// while a request is in flight.
		mSignatureView.setOnChangeListener(enabled ? this : null);
		mConfirmText.setEnabled(enabled);
	}

	private void addStaticScreenData() {
		mScreenData.setToBusiness(mUserModel.getBusinessName());
		mScreenData.setAmount(OrderModel.Instance().getGross());

		String legalText;
		// SIGNATURE_ELV has no break, so it sets the short text and then falls into
		// SIGNATURE_ELV_LONG. Both ELV types therefore get the full text built from business name,
		// the two address lines joined by a space, post code and city. Other types get no legal
		// text.
		switch (mScreenData.getType()) {
			case SIGNATURE_ELV:
				mScreenData.setShortLegalText(getString(R.string.elv_legal_text_short));
			case SIGNATURE_ELV_LONG:
				UserDetails.Business business = mUserModel.getBusiness();
				legalText = getString(R.string.elv_legal_text, business.getBusinessName(),
										 business.getAddressLine1() + " " + business.getAddressLine2(),
										 business.getPostCode(), business.getCity());
				mScreenData.setLegalText(legalText);
				break;
			case SIGNATURE_CREDIT:
				mScreenData.setLegalText(getString(R.string.credit_card_agreement));
				break;
		}
	}

	public void fillSignatureView(SignatureData screenData) {
		mSignatureView.inflateViewForSignatureType(screenData.getType());
		mSignatureView.setCardHolderName(screenData.getCardholderName());
		mSignatureView.setAmount(screenData.getAmount());
		mSignatureView.setCardSchemeLogoUrl(screenData.getCardSchemeLogo());
		String legalText = mScreenData.getLegalText();

		String cardNumber = null;
		// The type decides which legal text is shown and how the card number is cut. Credit shows
		// the masked full number. ELV types take the first characters named by ELV_DIGITS_TO_SHOW
		// before masking. Any other type leaves the number null.
		switch (mScreenData.getType()) {
			case SIGNATURE_CREDIT:
				mSignatureView.setLegalText(legalText);
				mSignatureView.setParceladosText(getParceladosString());
				cardNumber = Utils.maskNumber(screenData.getCardNumber(), UNMASKED_DIGITS);
				break;
			case SIGNATURE_ELV:
				// The flag tells the view whether a full legal text exists. That full text goes
				// onto the flip page.
				mSignatureView.setShortLegalText(mScreenData.getShortLegalText(),
						!TextUtils.isEmpty(legalText));
				mLegalTextFlipView.setText(legalText);
				cardNumber = Utils.maskNumber(screenData.getSubstringOfCardNumber(ELV_DIGITS_TO_SHOW), UNMASKED_DIGITS);
				break;
			case SIGNATURE_ELV_LONG:
				mSignatureView.setLegalText(legalText);
				cardNumber = Utils.maskNumber(screenData.getSubstringOfCardNumber(ELV_DIGITS_TO_SHOW), UNMASKED_DIGITS);
				break;
		}
		mSignatureView.setCardNumber(cardNumber);
	}

	private String getParceladosString() {
		// Reads the installment count from the order's pass-through params. Null or a value below
		// 2.0 gives null, so no installment line appears. For example, 3.0 gives the string
		// formatted with 3.
		Double installments = (Double) OrderModel.Instance().getPassThroughParams().get(Params.PassThroughKey.INSTALLMENTS);
		return (installments != null && !(installments < 2.0))
			   ? getString(R.string.signature_in_parcelados, installments.intValue())
			   : null;
	}

	@Override
	public String getTitle() {
		// No title from here, because onActivityCreated sets the activity title to the business
		// name.
		return null;
	}

	@Override
	protected boolean shouldShowTotalBar() {
		return false;
	}

	@Override
	public void onSignatureChanged(SignatureView widget) {
		// A null JSON means there is no usable signature, so confirming stays disabled.
		mSignatureData = widget.toJson();
		mConfirmText.setEnabled(mSignatureData != null);

	}

	private void sendCheckoutRequest() {
		// The signature JSON goes into mParams under SIGNATURE, whichever route sends it.
		mParams.put(Params.Key.SIGNATURE, mSignatureData);
		if (mIsEmv) {
			// For EMV, the TXGW ecom-reader and manual-entry APIs send the signature straight to
			// the server, and completion is reported as SUCCESSFUL. Other EMV flows hand it to the
			// reader flow as a user action.
			if (isEcomChipOrManualEntry()) {
				CoreState.getBus().post(new SendSignatureEvent(mParams, new TxGwSignatureResponseHandler(
																		TransactionStatus.SUCCESSFUL)));
			} else {
				CoreState.getBus().post(new EmvUserActionEvent(EmvUserActionEvent.UserAction.SIGNATURE, mParams));
			}
		} else {
			// Non-EMV checkouts send a checkout request with a retrying handler.
			sendCheckoutRequest(new CheckoutResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())));
		}
	}

	private void sendCheckoutRequest(CheckoutResponseHandler responseHandler) {
		// Also used for retries. The same handler is passed again, so its retry count carries
		// over.
		CoreState.getBus().post(new SendCheckoutRequestEvent(responseHandler, mParams, mReaderLibManager.getCurrentDeviceInfo()));
	}

	private void setLandscapeOrientation(boolean landscapeOrientation) {
		Activity activity = getActivity();
		Window window = activity.getWindow();
		// true clears the force-not-fullscreen flag and adds fullscreen. false does the reverse
		// and picks user orientation on tablets and sensor portrait otherwise.
		window.clearFlags(landscapeOrientation ? WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
							  : WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(landscapeOrientation ? WindowManager.LayoutParams.FLAG_FULLSCREEN :
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		int orientation = landscapeOrientation ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
							  (getResources().getBoolean(R.bool.isTablet) ? ActivityInfo.SCREEN_ORIENTATION_USER :
								   ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		activity.setRequestedOrientation(orientation);
	}

	private boolean isEcomChipOrManualEntry() {
		// Asks the payment controller which API the current payment uses.
		Directive.Api api = CoreState.Instance().getPaymentController().getApi();
		return api == Directive.Api.TXGW_ECOM_READER || api == Directive.Api.TXGW_MANUAL_ENTRY;
	}

	@Override
	public boolean handleOnBackPressed() {
		// A visible confirm item means the signature page is showing. Back then offers cancelling,
		// but only before confirming. Back on the legal page returns to the signature page. It
		// always returns true, so the back press is consumed here.
		if (mConfirmItem.isVisible()) {
			if (!mIsSignatureConfirmed) {
				showConfirmCancelPayment(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Disabled so the signature cannot be sent once cancelling was chosen.
						// Each route then mirrors the confirm routes: the Adyen abort, a server
						// cancel for TXGW APIs, a cancel user action for other EMV flows, or a
						// local completion with no transaction id.
						mConfirmText.setEnabled(false);
						if (mIsAdyenSignature) {
							mProcessingIndicator = ProgressDialogHelper.getProcessingDialog(getActivity());
							mAdyenLibManager.abortSignature();
						} else if (mIsEmv) {
							if (isEcomChipOrManualEntry()) {
								CoreState.getBus().post(new SendCancelPaymentEvent(EmvCancelReason.CANCELLATION_BY_USER,
																					   new TxGwSignatureResponseHandler(
																						   TransactionStatus.CANCELLED_IN_APP)));
							} else {
								CoreState.getBus().post(new EmvUserActionEvent(EmvUserActionEvent.UserAction.CANCEL));
							}
						} else {
							CoreState.getBus().post(new CompleteTransactionEvent(null,
																					 TransactionStatus.CANCELLED_IN_APP_LOCAL));
							mTracker.checkoutEvent("cancel", "user_cancelled");
						}
					}
				}, null);
			}
		} else {
			openSignatureLayout();
		}
		return true;
	}

	private void showTipLabelIfAdded(boolean isVisible) {
		// Only CheckoutAPIDrivenPageActivity has the tip label. Under other activities this does
		// nothing.
		if (getActivity() instanceof CheckoutAPIDrivenPageActivity) {
			CheckoutAPIDrivenPageActivity activity = (CheckoutAPIDrivenPageActivity) getActivity();
			activity.updateTipLabel(isVisible);
		}
	}

	/**
	 * Handles the non-EMV checkout response. An error is retried up to MAX_RETRY_COUNT more times,
	 * three attempts in all. The count goes 0 to 1, then 1 to 2, and at 2 the third error posts
	 * SERVER_CONNECTION_LOST.
	 */
	private class CheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {
		private static final int MAX_RETRY_COUNT = 2;
		private int mRetryCount;
		private final Context mContext;

		public CheckoutResponseHandler(Dialog progressDialog) {
			super(progressDialog);
			this.mContext = progressDialog.getContext();
		}

		@Override
		public void onError(rpcEvent error) {
			if (mRetryCount < MAX_RETRY_COUNT) {
				mRetryCount++;
				sendCheckoutRequest(this);
			} else {
				CoreState.getBus().post(new CompleteTransactionEvent(error.getTransactionId(),
																		 TransactionStatus.SERVER_CONNECTION_LOST,
																		 error.getResultString()));
				// Kept only if the fragment was paused when the error arrived, as the activity was off
				// the bus then, so onResume posts the completion again.
				mReveivedEvent = isResumed() ? null : error;
			}
		}

		@Override
		public void onSuccess(rpcEventCheckout result) {
			int checkoutTxId = result.getCheckoutTransactionIdAsInt();
			TransactionStatus txStatus = result.getTransactionStatus();
			// Confirms the checkout with its id and status. The ConfirmCheckoutResponseHandler
			// ignores both outcomes.
			CoreState.getBus().post(new ConfirmCheckoutRequestEvent(checkoutTxId, txStatus,
																	new ConfirmCheckoutResponseHandler()));

			// Stores the ids and the transaction info before posting completion.
			TransactionHelper.storeTransactionIdsForOrder(result);
			TransactionHelper.storeTransactionInfo(result);
			String resultString = result.getResultString();
			CoreState.getBus().post(new CompleteTransactionEvent(result.getCheckoutTransactionId(), txStatus, resultString));
			// Kept only if the fragment was paused when the result arrived, as the activity was off
			// the bus then, so onResume posts the completion again.
			mReveivedEvent = isResumed() ? null : result;
		}

		@Override
		public void showErrorMessage(rpcEvent event) {

		}
	}

	/**
	 * A handler whose callbacks do nothing, so the confirm request's result is not acted on.
	 */
	private static class ConfirmCheckoutResponseHandler extends RpcEventProgressHelper.ResponseHandler {

		@Override
		public void onError(rpcEvent error) {

		}

		@Override
		public void onSuccess(rpcEvent result) {

		}
	}

	/**
	 * Handles TXGW signature and cancel responses. An error always completes as FAILED with no
	 * result string. Success stores the info and completes with the status given at construction:
	 * SUCCESSFUL after a signature, CANCELLED_IN_APP after a cancel.
	 */
	private class TxGwSignatureResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventEmvServerResponse> {
		private final TransactionStatus mTxStatus;

		public TxGwSignatureResponseHandler(TransactionStatus status) {
			// Builds a dialog from getActivity(), so the handler has to be made while the fragment
			// is attached.
			super(ProgressDialogHelper.getProcessingDialog(getActivity()));
			this.mTxStatus = status;
		}

		@Override
		public void onError(rpcEvent error) {
			sendCompletionEvent(TransactionStatus.FAILED, null);
		}

		@Override
		public void onSuccess(rpcEventEmvServerResponse response) {
			TransactionHelper.storeTransactionInfo(response);
			sendCompletionEvent(mTxStatus, response.getResultString());
		}

		private void sendCompletionEvent(TransactionStatus txStatus, String resultString) {
			// The transaction id comes from OrderModel rather than from the response, so errors
			// also carry an id.
			CoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(),
																	 txStatus, resultString));
		}
	}
}
