/*
 * Stand-in for Google Play billing (the in-app billing helper classes). No Play store runs here,
 * so it answers unpaid: setup succeeds, the inventory holds no purchase and a purchase flow ends
 * without one (the user cancelled). Only a test's own call to setCompraDePrueba makes the store
 * sell a product; the bought product is then owned until it is consumed.
 */
package com.prirorix.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // The user's account: what the store sells on the next purchase flow (set by tests only)
    // and the products bought and not yet consumed.
    private static String compraDePrueba = null;
    private static final Set<String> comprados = new HashSet<String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean iniciado = false;

    /** The key is the app's own; the stand-in checks no signature with it. */
    public IabHelper(Context context, String clavePublica) {
    }

    /**
     * Used only by tests: the next purchase flow of sku ends with the purchase. Null sells nothing
     * and leaves the user owning nothing.
     */
    public static void setCompraDePrueba(String sku) {
        compraDePrueba = sku;
        if (sku == null) comprados.clear();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        iniciado = true;
        // The listener is called before startSetup returns, on the caller's thread; the Play
        // billing sample's helper binds to the billing service and answers once it connects.
        listener.onIabSetupFinished(new IabResult(IabResult.RESPUESTA_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!iniciado) {
            // This throws IabException; the billing sample's helper throws IllegalStateException
            // when it is used before setup.
            throw new IabException(new IabResult(IabResult.RESPUESTA_SIN_INICIAR, "IAB helper is not set up."));
        }
        Inventory inventario = new Inventory();
        for (String sku : comprados) {
            inventario.addPurchase(new Purchase(sku));
        }
        return inventario;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                IabResult resultado;
                Inventory inventario = null;
                try {
                    inventario = queryInventory(false, null);
                    resultado = new IabResult(IabResult.RESPUESTA_OK, "Inventory refresh successful.");
                } catch (IabException e) {
                    resultado = new IabResult(IabResult.RESPUESTA_SIN_INICIAR, e.getMessage());
                }
                listener.onQueryInventoryFinished(resultado, inventario);
            }
        });
    }

    /**
     * There is no store screen to open: the flow ends here. It sells sku only when a test set it
     * with setCompraDePrueba; otherwise the user cancels.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // The answer comes before the call returns, with no setup check and no activity started;
        // the billing sample's helper opens the Play purchase screen and answers later through
        // handleActivityResult.
        if (sku != null && sku.equals(compraDePrueba)) {
            compraDePrueba = null;
            comprados.add(sku);
            listener.onIabPurchaseFinished(new IabResult(IabResult.RESPUESTA_OK, "Success"), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(IabResult.RESPUESTA_CANCELADA, "User canceled."), null);
        }
    }

    /** The stand-in's purchase flow opens no activity, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                IabResult resultado;
                if (purchase != null && comprados.remove(purchase.getSku())) {
                    resultado = new IabResult(IabResult.RESPUESTA_OK, "Successful consume of sku " + purchase.getSku());
                } else {
                    resultado = new IabResult(IabResult.RESPUESTA_NO_COMPRADO, "Item not owned.");
                }
                listener.onConsumeFinished(purchase, resultado);
            }
        });
    }

    public void dispose() {
        iniciado = false;
        // Here dispose only clears the setup flag and pending posts, and later purchase flows
        // still answer; the billing sample's helper unbinds from the service and refuses further
        // calls.
        handler.removeCallbacksAndMessages(null);
    }
}
