/*
 * Declares a lookup of an invoice business type by type id and unique id.
 */
package kd.bd.assistant.api;

public interface InvoiceBizTypeService {

    Object getInvoiceBizType(Long invoiceTypeId, String uniqueId);

}
