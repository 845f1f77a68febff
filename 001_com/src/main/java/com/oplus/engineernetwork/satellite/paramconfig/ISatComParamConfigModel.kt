/*
 * Empty interface; SatComParamConfigModel implements it but gains no members from it.
 */
package com.oplus.engineernetwork.satellite.paramconfig

interface ISatComParamConfigModel {
}
