/*
 * Marker interface with no members, implemented by the camera preview controller.
 */
package com.oplus.postmanservice.camera.controller

interface IPreviewCheck
