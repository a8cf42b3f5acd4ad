/*
 * Bridges background jobs and provisioning screen events to the app's
 * VisaPushProvisioningListener. submit launches each request through AsyncLauncher, and the
 * launched block hands the request and its continuation to one shared RequestDispatcherImpl. Every
 * failure, whether a non-OK activity result, a spinner failure or a VCEH failure, goes through
 * failed, where ErrorMapper builds the VPError. Each card-provisioning success reports
 * AlreadyProvisioned with no further data. Resuming the spinner fetches the wallet list again from
 * the request stored in ProvisioningState and forwards the outcome to the listener.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.request;

import android.app.Activity;
import android.content.Intent;

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState;
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.PushProvisioningWalletFetcher;
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType;
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus;
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest;
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface;
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener;
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.SupportedWalletListener;
import com.pelvinex.mobileEnablement.pushProvisioning.dispatch.RequestDispatcher;
import com.pelvinex.mobileEnablement.pushProvisioning.dispatch.RequestDispatcherImpl;
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper;
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.SupportedWalletJob;
import com.pelvinex.mobileEnablement.pushProvisioning.state.ProvisioningEventHandler;
import com.pelvinex.mobileEnablement.pushProvisioning.wallet2.FetchWalletListener;
import com.pelvinex.mobileFoundation.dataProvider.NetworkError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs each job off the main thread through {@link RequestDispatcherImpl}, and turns what the
 * spinner screen reports about a card provisioning into the app listener's card provisioning
 * callbacks.
 */
public final class RequestSubmitterImpl implements RequestSubmitter, ProvisioningEventHandler {

    private final VisaPushProvisioningInterface owner;
    private final VisaPushProvisioningListener listener;
    /**
     * One dispatcher is created with each submitter and shared by every submit call.
     */
    private final RequestDispatcher dispatcher = new RequestDispatcherImpl();

    public RequestSubmitterImpl(@NotNull VisaPushProvisioningInterface owner,
                                @NotNull VisaPushProvisioningListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public <T extends CrashAware> void submit(@NotNull Request<T> request) {
        // The payload is given to the launcher alongside the block. The block does not read its
        // scope; it only forwards the request and continuation to the dispatcher.
        AsyncLauncher.INSTANCE.launch(request.getPayload(),
                (scope, continuation) -> dispatcher.dispatch(request, continuation));
    }

    /**
     * A cancelled wallet screen fails the provisioning; an accepted one ends it when it was the
     * last step.
     */
    @Override
    public void onActivityResult(int resultCode, @Nullable Intent data, boolean lastStep, boolean pendingToken) {
        // Any result code other than RESULT_OK is reported as CancelledByUser. The data and
        // pendingToken arguments are not read.
        if (resultCode != Activity.RESULT_OK) {
            failed(VPErrorType.CancelledByUser, null);
        } else if (lastStep) {
            listener.cardProvisioningSuccess(owner,
                    new VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned, null));
        }
    }

    @Override
    public void onActivityResultUI(@Nullable VPError vpError) {
        // A null error reports nothing, so the listener is called only when there is an error.
        if (vpError != null) {
            listener.cardProvisioningFailure(owner, vpError);
        }
    }

    @Override
    public void onSpinnerScreenFailure(@NotNull VPErrorType failure, @Nullable NetworkError networkError) {
        failed(failure, networkError);
    }

    /** Back from a wallet app's setup or update: the wallet list is fetched again for the app. */
    @Override
    public void onSpinnerResumeCalled(@NotNull FetchWalletListener resumeCallback) {
        VPSupportedWalletRequest request = ProvisioningState.INSTANCE.getWalletRequest();
        // With no stored wallet request there is nothing to fetch, so notifyDone is called at
        // once.
        if (request == null) {
            resumeCallback.notifyDone();
            return;
        }
        SupportedWalletListener walletListener = new SupportedWalletListener() {
            @Override
            public void supportedWalletSuccess(@NotNull VPSupportedWalletResponse response) {
                listener.supportedWalletSuccess(owner, response);
            }

            @Override
            public void supportedWalletFailure(@NotNull VPError error) {
                listener.supportedWalletFailure(owner, error);
            }

            // Neither the success path nor the failure path calls notifyDone here; resumeCallback
            // is also passed to the fetcher.
            @Override
            public void onSdkCrashed() {
                resumeCallback.notifyDone();
            }
        };
        // Each resume creates a new fetcher. walletListener is both the job's listener and the
        // first argument to the launcher.
        AsyncLauncher.INSTANCE.launch(walletListener, (scope, continuation) -> new PushProvisioningWalletFetcher()
                .fetch(new SupportedWalletJob(request, walletListener), resumeCallback, continuation));
    }

    @Override
    public void onVCEHCardProvisionSuccess(boolean success) {
        listener.cardProvisioningSuccess(owner,
                new VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned, null));
    }

    @Override
    public void onVCEHCardProvisionFailure(@NotNull VPErrorType failure, @Nullable NetworkError networkError) {
        failed(failure, networkError);
    }

    /**
     * Shared exit for every failure path. ErrorMapper builds the VPError from the type and the
     * possibly null NetworkError, and it is reported with the same owner.
     */
    private void failed(VPErrorType failure, NetworkError networkError) {
        listener.cardProvisioningFailure(owner, ErrorMapper.INSTANCE.mapNetworkError(failure, networkError));
    }
}
