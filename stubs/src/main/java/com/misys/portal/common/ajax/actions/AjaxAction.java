package com.misys.portal.common.ajax.actions;

import org.apache.turbine.modules.Action;

/** Stand-in for the portal host: an action that answers the browser's XMLHttpRequest. */
public abstract class AjaxAction extends Action {
}
