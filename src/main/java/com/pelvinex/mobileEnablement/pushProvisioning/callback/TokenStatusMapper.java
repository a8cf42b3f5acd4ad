package com.pelvinex.mobileEnablement.pushProvisioning.callback;

import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus;

import org.jetbrains.annotations.NotNull;

/**
 * 토큰 상태 코드를 VPDeviceTokenStatus로 변환하는 유틸리티 클래스입니다.
 */
public final class TokenStatusMapper {

    /**
     * 숫자 토큰 상태 코드를 VPDeviceTokenStatus로 변환합니다.
     * @param code 토큰 상태 코드
     * @return 변환된 토큰 상태
     */
    public static final @NotNull VPDeviceTokenStatus fromCode(int code) {
        switch (code) {
            case 1: return VPDeviceTokenStatus.TOKEN_STATE_UNTOKENIZED;
            case 2: return VPDeviceTokenStatus.TOKEN_STATE_PENDING;
            case 3: return VPDeviceTokenStatus.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION;
            case 4: return VPDeviceTokenStatus.TOKEN_STATE_SUSPENDED;
            case 5: return VPDeviceTokenStatus.TOKEN_STATE_ACTIVE;
            case 6: return VPDeviceTokenStatus.TOKEN_STATE_FELICA_PENDING_PROVISIONING;
            default: return VPDeviceTokenStatus.UNKNOWN;
        }
    }

}
