package com.pelvinex.mobileEnablement.pushProvisioning.wallet2;

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet;
import com.pelvinex.mobileEnablement.pushProvisioning.callback.PushProvisioner;
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner;
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel;
import com.pelvinex.mobileFoundation.dataProvider.NetworkError;

import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WalletFetcher {

     /**
     * 지정된 TSP와 카드에 대해 지원되는 지갑 목록을 가져옵니다.
     *
     * @param tsp         TSP 이름
     * @param cards       카드 리스트
     * @param vPpush      PushProvisioner 인스턴스
     * @param samsungPayProvisioner Samsung Pay 프로비저너 인스턴스
     * @param cardDetails 카드 상세 정보
     * @param callback    코루틴 continuation
     * @return 지원되는 지갑 리스트와 네트워크 오류의 쌍
     */
    @Nullable
    Object fetchWallets(@NotNull String tsp,
                        @NotNull List<ProvisionModel.WalletRequestItem> cards,
                        @Nullable PushProvisioner vPpush,
                        @Nullable SamsungPayProvisioner samsungPayProvisioner,
                        @NotNull ProvisionModel.CardDetails cardDetails,
                        @NotNull Continuation<? super Pair<? extends List<VPSupportedWallet>, ? extends NetworkError>> callback);
}
