/*
 * Wraps a BillingController for the premium upgrade. init builds an anonymous controller whose
 * purchase callbacks call setPremium, which stores the flag locally and in the cloud record for
 * the user's email. Callers must run init before onUpgradeAppButtonClicked, receivedBroadcast or
 * onActivityResult, since those dereference the controller. close releases the controller and
 * clears the field, and isPremium reads the flag back from the local properties table.
 */
package api.admob;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import api.dao.CloudDAO;
import api.utils.FunctionsUtils;

import app.billing.AdmobLicenses;
import app.billing.BillingController;
import app.dao.PropertiesDAO;
import app.dialog.NavigationDialog;
import app.model.PropertiesModel;

import leus.dev.app.activity.R;

public class AdmobService {
	private String TAG = "AdmobService";

	private BillingController billingController;

	/**
	 * Nulling the field after closing keeps a second close from reaching the released controller.
	 */
	public void close() {
		if(billingController != null){
			billingController.close();
			billingController = null;
		}
	}

	public boolean isActive() {
		return false;
	}

	public void init(final Activity activity) {
		billingController = new BillingController(activity) {
			@Override
			public void resultBuyHistory(AdmobLicenses.BillingSkuType billingSkuType, boolean show) {
				switch (billingSkuType) {
					case SKU_PREMIUM:
						setPremium(activity);
						break;
					default:
						break;
				}
			}
			@Override
			public void resultBuyConsume(AdmobLicenses.BillingSkuType billingSkuType) {}

			@Override
			public void resultBuyInstant(AdmobLicenses.BillingSkuType billingSkuType) {
				switch (billingSkuType) {
					case SKU_PREMIUM:
						setPremium(activity);
						alert(activity,activity.getString(R.string.billing_success));
						break;
					default:
						break;
				}
			}
		};
	}

	// User clicked the "Upgrade to Premium" button.
	public void onUpgradeAppButtonClicked(Activity activity) {
		Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
		billingController.showActionBuy(activity,AdmobLicenses.BillingSkuType.SKU_PREMIUM);
	}

	/**
	 * Writes the premium flag in this order: the local properties row, then the cloud record keyed
	 * by the user's email, then a toast.
	 */
	public void setPremium(Context context) {
		PropertiesModel model = PropertiesDAO.getInstance(context).selectPremium();
		model.setValue(true);
		PropertiesDAO.getInstance(context).update(model);
		CloudDAO.getInstance(context).setPremium(FunctionsUtils.getEmail(context),true);
		Toast.makeText(context,R.string.premium_show,Toast.LENGTH_SHORT).show();
	}

	public boolean isPremium(Context context) {
		return PropertiesDAO.getInstance(context).selectPremium().isValue();
	}

	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");
		billingController.queryInventoryAsync();
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Yields true only when a helper exists and it did not consume the result, so false means
		// either there is no helper or the helper handled the result.
		return billingController.getIabHelper() != null && !billingController.getIabHelper().handleActivityResult(requestCode, resultCode, data);
	}

	void alert(Activity activity, String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	public void showPremium(Activity activity) {
		// Any exception from launching the purchase, such as the controller still being null
		// because init never ran, is printed and swallowed.
		try {
			onUpgradeAppButtonClicked(activity);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void premiumVersion(final Context context){
		final String[] list = {
				NavigationDialog.Options.PREMIUM_VERSION.get(context),
				NavigationDialog.Options.PREMIUM_PROMO.get(context)};
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
		builder.setTitle(R.string.action_update_premium);
		builder.setItems(list, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					String name = list[which];
					NavigationDialog.Options.get(context,name).ordinal();
				}catch (Exception e){
				}
			}
		});
		builder.show();
	}
}
