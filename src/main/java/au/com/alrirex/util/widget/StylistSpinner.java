/*
 * Spinner of stylists from ServiceRepository, whose list can gain special entries: a "non-named"
 * entry (null id), a kennel entry (id -11), a "no show" entry and a top label. Every method that
 * changes the list sets a new ArrayAdapter so the spinner shows the change. The constructor keeps
 * the repository's returned list as is, while loadStylists and setTopBlank build a new ArrayList
 * from it. Selection is by id, where a null id stands for whichever unnamed special entry comes
 * first.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.AppPreferences;

import app.support.DebugLog;
import app.support.ServiceRepository;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

public class StylistSpinner extends AppCompatSpinner {

    List<WeeklySchedule> stylists;
    Context context;

    public StylistSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        stylists = ServiceRepository.getStylists();
        setAdapter(new ArrayAdapter<WeeklySchedule>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    /**
     * Usable on any list, so other screens can add the same non-named and kennel entries.
     */
    public static void addSpecialStylists(Context context, List<WeeklySchedule> stylist) {

        addNonNamedAndKennel(context, stylist, true, true);
    }
    private static void addNonNamedAndKennel(Context context, List<WeeklySchedule> stylist, boolean addNonNamed, boolean addKennel) {
        boolean existNonNamed = false;
        boolean existKennel = false;
        WeeklySchedule sch;
        WeeklySchedule nonNamedSch;
        String nonNamed = context.getString(R.string.non_named);
        for (WeeklySchedule s: stylist) {
            // A non-named entry is recognised by a null id plus the non_named text. The kennel
            // entry is recognised by id -11 alone.
            if(s.getId() == null && nonNamed.equals(s.getName())) {
                existNonNamed = true;
            } else if(new Integer(-11).equals(s.getId())) { // kennel id
                existKennel = true;
            }
        }
        DebugLog.logDebugFormatted("StylistSpinner", "setting NonNamed/kennel %b %b %b %b", AppPreferences.isShowNonNamedStylist(), existNonNamed, AppPreferences.isUseKennel(), existKennel);
        // Added only when its preference is on, it is not already present and the caller asked for
        // it. Entries are appended, so non-named comes before kennel.
        if (AppPreferences.isShowNonNamedStylist() && !existNonNamed && addNonNamed) {
            nonNamedSch = new WeeklySchedule();
            nonNamedSch.setName(context.getString(R.string.non_named));
            stylist.add(nonNamedSch);
        }
        DebugLog.logDebugFormatted("StylistSpinner", "setting NonNamed/kennel size:%d", stylist.size());
        if (AppPreferences.isUseKennel() && !existKennel && addKennel) {
            // add kennel
            sch = new WeeklySchedule();
            // Uses the same -11 the detection loop looks for, so repeated calls never add a second
            // kennel.
            sch.setId(-11);
            sch.setName(context.getString(R.string.kennel));
            stylist.add(sch);
        }
    }

    public boolean isValidSelection() {
        // need to select stylist when there are more than one stylist registered
        if(ServiceRepository.getStylists().size() == 1 || getSelectedItemPosition() != 0) {
            return true;
        }
        return false;
    }

    public void removeNoShow() {
        // A trailing no-show entry is removed unless it is the only one; an empty list throws
        // here.
        if (stylists.get(stylists.size() - 1).getId() == null
                && context.getString(R.string.no_show).equals(stylists.get(stylists.size() - 1).getName())) {
            // A list whose only entry is no-show keeps it.
            if(stylists.size() != 1) {
                stylists.remove(stylists.size() -1);
            }
        }
        setAdapter(new ArrayAdapter<WeeklySchedule>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    public void selectStylist(WeeklySchedule st) {
        selectById(st.getId());
    }

    public void selectById(Integer id) {
        for (int i = 0; i < stylists.size(); i++) {
            DebugLog.logDebug("StylistSpinner", id + " " + stylists.get(i).getId());
            // A null id selects the first entry with a null id, such as a top label, non-named or
            // no-show. If nothing matches, the current selection stays.
            if((id == null && stylists.get(i).getId() == null) || (id != null && id.equals(stylists.get(i).getId()))) {
                setSelection(i);
                return;
            }
        }
    }

    @Override
    public WeeklySchedule getSelectedItem() {
        return (WeeklySchedule)super.getSelectedItem();
    }

    public void addKennelEntry() {
        addNonNamedAndKennel(context, stylists, false, true);
        setAdapter(new ArrayAdapter<WeeklySchedule>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    public void addNoShow() {
        DebugLog.logDebug("StylistSpinner", "setting NoShow,,,");
        WeeklySchedule sch = new WeeklySchedule();
        sch.setName(context.getString(R.string.no_show));
        // Appended only when the last entry is not already no-show, so repeated calls add it once;
        // an empty list throws here.
        if (!sch.getName().equals(stylists.get(stylists.size() - 1).getName())) {
            // Appends at the end, so removeNoShow finds it as the last entry.
            stylists.add(stylists.size(), sch);
        }
        setAdapter(new ArrayAdapter<WeeklySchedule>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    public void addNonNamedEntry() {
        addNonNamedAndKennel(context, stylists, true, false);
        setAdapter(new ArrayAdapter<WeeklySchedule>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    public void addAllSpecialEntries() {
        addSpecialStylists(context, stylists);
        setAdapter(new ArrayAdapter<WeeklySchedule>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    /**
     * Reloads the stylists from the repository, with the non-named and kennel entries the
     * preferences ask for.
     */
    public void loadStylists() {
        // A new list, so appending special entries never touches the list returned by getStylists.
        stylists = new ArrayList<>(ServiceRepository.getStylists());
        addSpecialStylists(context, stylists);
        setAdapter(new ArrayAdapter<WeeklySchedule>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    public void selectDefault() {
        setSelection(0);
    }

    public void showAllStylists() {
        // The all_stylist text is formatted with the stylist word and placed as the top entry.
        setTopBlank(context.getString(R.string.all_stylist, context.getString(R.string.stylist)));
    }

    public void setTopBlank(String text) {
        // The repository entries are copied after a null-id label at position 0, without non-named
        // or kennel entries, so selectById(null) picks the label.
        stylists = new ArrayList<>();
        List<WeeklySchedule> list = ServiceRepository.getStylists();
        for (WeeklySchedule sch: list) {
            stylists.add(sch);
        }
        WeeklySchedule sch = new WeeklySchedule();
        sch.setName(text);
        stylists.add(0, sch);
        setAdapter(new ArrayAdapter<WeeklySchedule>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }
}
