package obvatia.bl.billing;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * One line of the bookkeeping export in Exact format (BOOKKEEPINGSYSTEM 8 Exact Globe, 9 Exact
 * Online): a header line (line number 0) per AR transaction followed by one line per ledger
 * account. BookkeepingSystem fills the public fields and writes writeLine() or writeLineOnline().
 */
public class ExportExact {

  private static final String QUOTE = "\"";

  private final boolean exactOnline;

  /**
   * Written in declaration order. A null field stays empty but keeps its separator, so every line
   * has 18 fields.
   */
  public int lineNumber;
  public String typeOfBooking;
  public String journal;
  public String period;
  public String financialYear;
  public String bookingTransaction;
  public String description;
  public String date;
  public String ledgerAccNr;
  public String debtorNr;
  public String creditor;
  public String invoiceNr;
  public Double amount;
  public String processInCurrency;
  public String currencyCode;
  public Double currencyRate;
  public String vatCode;
  public Double vatAmount;

  public ExportExact(boolean exactOnline) {
    this.exactOnline = exactOnline;
  }

  public boolean isExactOnline() {
    return exactOnline;
  }

  /** Exact Globe import line: comma separated, texts quoted, amounts with a decimal point. */
  public String writeLine() {
    return join(",", true);
  }

  /** Exact Online import line: semicolon separated, nothing quoted. */
  public String writeLineOnline() {
    return join(";", false);
  }

  private String join(String sep, boolean quoteTexts) {
    StringBuilder sb = new StringBuilder();
    sb.append(lineNumber).append(sep);
    sb.append(text(typeOfBooking, quoteTexts)).append(sep);
    sb.append(text(journal, quoteTexts)).append(sep);
    sb.append(text(period, quoteTexts)).append(sep);
    sb.append(text(financialYear, quoteTexts)).append(sep);
    sb.append(text(bookingTransaction, quoteTexts)).append(sep);
    sb.append(text(description, quoteTexts)).append(sep);
    sb.append(text(date, quoteTexts)).append(sep);
    // Only the ledger account number is trimmed, so surrounding spaces do not end up inside that
    // field.
    sb.append(text(ledgerAccNr == null ? null : ledgerAccNr.trim(), quoteTexts)).append(sep);
    sb.append(text(debtorNr, quoteTexts)).append(sep);
    sb.append(text(creditor, quoteTexts)).append(sep);
    sb.append(text(invoiceNr, quoteTexts)).append(sep);
    // Two decimals for amounts, six for the rate: 12.5 gives 12.50, 1.1 gives 1.100000.
    sb.append(number(amount, "0.00")).append(sep);
    sb.append(text(processInCurrency, quoteTexts)).append(sep);
    sb.append(text(currencyCode, quoteTexts)).append(sep);
    sb.append(number(currencyRate, "0.000000")).append(sep);
    sb.append(text(vatCode, quoteTexts)).append(sep);
    // Last field, so no trailing separator.
    sb.append(number(vatAmount, "0.00"));
    return sb.toString();
  }

  private static String text(String value, boolean quote) {
    if (value == null) {
      return "";
    }
    // Double quotes become single quotes in both formats, so a quoted Globe field cannot close
    // early: a"b is written as "a'b".
    String v = value.replace(QUOTE, "'");
    return quote ? QUOTE + v + QUOTE : v;
  }

  private static String number(Double value, String pattern) {
    if (value == null) {
      return "";
    }
    // US symbols keep the decimal point whatever the default locale. DecimalFormat rounds
    // half-even, so 0.125 gives 0.12.
    return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value.doubleValue());
  }
}
