/*
 * Routes each Request to a handler chosen by its concrete job type and adapts that handler's
 * coroutine result to the dispatch contract. The type checks run in a fixed order, and a request
 * matching none of the seven listed job types returns Unit without running any handler. Each
 * branch builds a fresh handler, so no state is kept between dispatches. The value returned is
 * either the coroutine suspension marker, meaning the handler will resume the continuation later,
 * or Unit once the work has completed without suspending.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.dispatch;

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.ProvisionRequestHandler;
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.PushProvisioningWalletFetcher;
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.ProvisioningRequestHandler;
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.TokenDetailsRequestService;
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.TokenStatusRequestHandler;
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.WalletCodeHandler;
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.WalletListRequestHandler;
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.CardProvisioningJob;
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.SupportedWalletCodeJob;
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.SupportedWalletJob;
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenDetailsJob;
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenStatusJob;
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.VerifyWalletJob;
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.WalletListJob;
import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware;
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no fields, so one instance can serve any number of dispatch calls.
 */
public final class RequestDispatcherImpl implements RequestDispatcher {

    /**
     * The return type is Object rather than Unit because a suspending call may hand back
     * COROUTINE_SUSPENDED instead of a value, and callers must treat that marker as not finished
     * yet.
     */
    @Nullable
    @Override
    public <T extends CrashAware> Object dispatch(@NotNull Request<T> request,
                                                  @NotNull Continuation<? super Unit> continuation) {

        // The first matching instanceof wins, so if some job types share a class hierarchy,
        // reordering these checks changes which handler runs.
        if (request instanceof WalletListJob) {
            Object result = (new WalletListRequestHandler()).handleRequest((WalletListJob)request, continuation);
            // The handler's own result is discarded and collapsed to Unit, but the suspension
            // marker must pass through unchanged so the caller's coroutine suspends; for example a
            // handler that completes and returns any value yields Unit, while one that suspends
            // yields the marker.
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        } else if (request instanceof SupportedWalletJob) {
            Object result = (new PushProvisioningWalletFetcher()).handleRequest((SupportedWalletJob)request, continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        } else if (request instanceof CardProvisioningJob) {
            Object result = (new ProvisioningRequestHandler()).startProvisioning((CardProvisioningJob)request, continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        } else if (request instanceof SupportedWalletCodeJob) {
            Object result = (new WalletCodeHandler()).handleWalletCode((SupportedWalletCodeJob)request, continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        } else if (request instanceof TokenDetailsJob) {
            Object result = (new TokenDetailsRequestService()).processRequest((TokenDetailsJob)request, continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        } else if (request instanceof TokenStatusJob) {
            Object result = (new TokenStatusRequestHandler()).handleRequest((TokenStatusJob)request, continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        } else if (request instanceof VerifyWalletJob) {
            Object result = (new ProvisionRequestHandler()).handleRequest((VerifyWalletJob)request, continuation);
            return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
        } else {
            // The exception is only created, not thrown; unsupported requests complete with Unit.
            new IllegalArgumentException("This request type " + request.getClass().getSimpleName() + " is not supported yet.");
            return Unit.INSTANCE;
        }
    }
}
