package com.wellero.vas.webcomponent.dialog;

import com.wellero.vas.hybridprotocol.engine.BasicProtocol;
import com.wellero.vas.hybridprotocol.engine.ParameterChecker;

/**
 * The dialog protocols' parameters (actions show, hide, update; types alert, progress, loading,
 * action sheet: BasicProtocol).
 */
public interface DialogProtocol extends BasicProtocol {
    ParameterChecker CHOICES_CHECKER = new ParameterChecker("choices");
}
