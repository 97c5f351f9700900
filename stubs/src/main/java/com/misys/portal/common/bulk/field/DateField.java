package com.misys.portal.common.bulk.field;

import java.sql.Timestamp;

/** Stand-in for the portal host: a date field. */
public class DateField extends BulkField<Timestamp> {
}
