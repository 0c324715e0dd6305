package apple.awt;

import sun.print.PSPrinterJob;

/**
 * Printer job of the Cocoa graphics environment: it prints through the runtime's PostScript
 * printer job.
 */
public class CPrinterJob extends PSPrinterJob {
}
