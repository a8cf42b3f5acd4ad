/*
 * Turns every user-profile outcome into a ProfileInformationNotSupported failure. The success and
 * failure callbacks each print a console line and then hand the base class's delegate a newly
 * built error of that type. The delegate never receives the real profile response or the original
 * error, which only appears in the printed text.
 */
package com.pelvinex.mobileEnablement.testScenarios

import com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.testScenarios.util.ConsolePrinter
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario

internal class UserProfileScenario(listener: VisaDisplayCardListener)
  : DelegatingDisplayCardListener(listener) {
  companion object {
    private
    /**
     * Printed prefix: the template yields only the scenario's name, and the error code follows
     * with no separator.
     */
    val profileMessage
        = "${VDCTestScenario.ProfileInfoNotSupported.name}"

  }

  override fun userProfileSuccess(
    visaDisplayCard: VisaDisplayCardInterface,
    response: VDCUserProfileResponse
  ) {
    // The response is ignored, so a successful profile fetch still reaches the delegate as a
    // failure.
    ConsolePrinter.printLine("$profileMessage${VDCErrorType.ProfileInformationNotSupported.code} ${VDCErrorType.ProfileInformationNotSupported.description}")
    reportProfileNotSupported(visaDisplayCard)
  }

  override fun userProfileFailure(visaDisplayCard: VisaDisplayCardInterface, vdcError: VDCError) {
    // The original code and description are printed before the substituted ones so the actual
    // outcome stays traceable.
    ConsolePrinter.printLine(
        "${profileMessage}${vdcError.code}${vdcError.description}${VDCErrorType.ProfileInformationNotSupported.code} ${VDCErrorType.ProfileInformationNotSupported.description}"
    )
    reportProfileNotSupported(visaDisplayCard)
  }

  private  fun reportProfileNotSupported(visaDisplayCard: VisaDisplayCardInterface) {
    delegate.userProfileFailure(
        visaDisplayCard,
        VDCErrorType.ProfileInformationNotSupported.let {
          VDCError(
              it,
              it.code,
              it.description,
              ""
          )
        }
    )
  }
}
