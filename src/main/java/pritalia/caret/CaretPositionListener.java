package pritalia.caret;

import pritalia.util.log.Log;

import javax.swing.JLabel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * Dieser Listener aktualisiert die Zeilen-/Spaltenanzeige
 */
public class CaretPositionListener implements CaretListener {
    
    
    private StyledDocument document;
    public JLabel positionLabel=null;
    private TabStopProvider tabStops;
    
    public CaretPositionListener(StyledDocument document, JLabel positionLabel)
    {
        this(document, positionLabel, null);
    }

    public CaretPositionListener(StyledDocument document, JLabel positionLabel, TabStopProvider provider)
    {
        this.document = document;
        this.positionLabel=positionLabel;
        this.tabStops=provider;
    }

    public void setPositionLabel(JLabel positionLabel)
    {
        this.positionLabel=positionLabel;
    }
    
    public void caretUpdate(CaretEvent e)
    {
        
        //For each update of the caret, we can need to update the position
        //label, which gives the user information about row and column of
        //the current caret position. Row and column are both 1-based,
        //that means the beginning of the document has (1, 1) 
        updatePosLabel(e.getDot(), e.getMark());
        
    }
  
    /**
     * Aktualisiert die Zeilen/Spaltenanzeige
     */
    public void updatePosLabel(int dot, int mark) {
              
        // Element von dem Dokument holen
        Element mainElement = document.getDefaultRootElement();

        // Anzahl der Elemente ermitteln
        int elementCount = mainElement.getElementCount();
        // Line index of the caret, 0-based; the row shown is one higher.
        int row = mainElement.getElementIndex(dot);
        Element element = mainElement.getElement(row);
        
        int startPos = element.getStartOffset();
        int endPos = element.getEndOffset();
     
        //calculate row/col
        row=row + 1;
        // 1-based character column, e.g. dot 15 on a line starting at 10 gives 6.
        int col = dot - startPos + 1;
        
        if (tabStops != null) {
            try {
                // The col-1 characters before the caret on this line.
                String string = document.getText(startPos, col-1);
                if (string.indexOf('\t') >= 0) {
                    int[] tab = tabStops.getTabStops();
                    col = 0;
                    int currentTab = 0;
                    for (int i = 0; i < string.length(); i++) {
                        // Once the current stop is reached, the next stop applies.
                        if (col >= tab[currentTab]) {
                            currentTab++;
                            if (currentTab >= tab.length) {
                                // Past the last stop, each remaining character, tabs included,
                                // counts as one column.
                                col += string.length() - i;
                                break;
                            }
                        }
                        if (string.charAt(i) == '\t') {
                            // A tab moves to the current stop. With stops {4,8}, "ab\tc" gives 5,
                            // then 6 after the final increment.
                            col = tab[currentTab];
                        } else {
                            col++;
                        }
                    }
                    // Turns the 0-based column into a 1-based one.
                    col++;
                }
            } catch(BadLocationException ex) {
                // On error the column stays character-based.
                Log.logException("Error in MyCaretListener.updatePosLabel", ex);
            }
            
        }

        //if the positionLabel is null, the information can not be shown
        if (positionLabel!=null)
        {
            // endPos - startPos is the element length, which for a line includes its line end.
            positionLabel.setText(new StringBuffer().
                    append("Zeile: ").append(row).append(" / Spalte: ").append(col).
                append("       #(").append(elementCount).append("/").append(endPos - startPos).append(") [Byte: ").
                    append(dot).append("]").
                    toString());
        }
    }
    

}
