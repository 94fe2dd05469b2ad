/*
 * Declares a package-private loader returning a String-Object pair from configured and
 * preconfigured data.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.api.internal.Pair;

interface IObjectData {

    Pair<String, Object> loadObjectData(Object configuredObjData, Object preConfigData);

}
