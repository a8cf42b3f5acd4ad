/*
 * Turns every initialization outcome into an EmptyAppId failure. Both callbacks print a console
 * line and then report a newly built EmptyAppId error to the base class's delegate. A real success
 * is never passed on, and an incoming error is printed but not forwarded.
 */
package com.pelvinex.mobileEnablement.testScenarios

import com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.testScenarios.util.ConsolePrinter
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario

internal class DisplayCardInitScenario(listener: VisaDisplayCardListener) :
  DelegatingDisplayCardListener(listener) {
  companion object {
    /**
     * Printed prefix: the template yields only the scenario's name, with the error code appended
     * directly after it.
     */
    private
    val
    errorMessage: String
     = "${VDCTestScenario.EmptyAppId.name}"
  }

  override fun initializationSuccess(
    visaDisplayCard: VisaDisplayCardInterface,
    initResponse: VDCInitResponse
  ) {
    ConsolePrinter.printLine("$errorMessage${VDCErrorType.EmptyAppId.code} ${VDCErrorType.EmptyAppId.description}")
    reportEmptyAppId(visaDisplayCard)

  }

  override fun initializationFailure(visaDisplayCard: VisaDisplayCardInterface, vdcError: VDCError) {
    // The received code and description are printed ahead of the EmptyAppId ones, so the real
    // cause is still visible after vdcError is dropped.
    ConsolePrinter.printLine(
        "${errorMessage}${vdcError.code}${vdcError.description}${VDCErrorType.EmptyAppId.code} ${VDCErrorType.EmptyAppId.description}"
    )
    reportEmptyAppId(visaDisplayCard)
  }

  private  fun reportEmptyAppId(visaDisplayCard: VisaDisplayCardInterface) {
    delegate.initializationFailure(
        visaDisplayCard,
        VDCErrorType.EmptyAppId.let {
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
