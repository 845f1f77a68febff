/*
 * Declares a generic interface with type parameter T and no members.
 */
package com.oplus.postmanservice.repair

interface IRepairResultReport<T>
