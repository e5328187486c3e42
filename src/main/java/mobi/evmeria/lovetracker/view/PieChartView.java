/*
 * Declares an empty class with no fields, methods or drawing code.
 */
package mobi.evmeria.lovetracker.view;

public class PieChartView {
}
