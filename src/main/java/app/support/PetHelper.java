/*
 * Links pets to bills. It builds the selection dialog for choosing which pets a bill covers,
 * formats pet lists as comma-separated text, and reads and writes BookingPet rows through
 * ServicedPetManager. Loading returns pets only in the TapGroom flavor, while saving has no flavor
 * check.
 */
package app.support;

import android.content.Context;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingPet;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.StringUtil;

import app.data.ServicedPetManager;
import dialog.ContactSelectDialog;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

public class PetHelper {

    /**
     * The context must be a BaseActivity, since the dialog is shown on its support fragment
     * manager. The rows are parallel to pets: isSelected[i] and data[i] both describe pets.get(i).
     */
    public static void showPetSelection(Context c, ContactSelectDialog.DialogListener listener, List<Pet> pets, List<Pet> servicedPets, Booking bill) {
        boolean[] isSelected = new boolean[pets.size()];
        List<List<String>> data = new ArrayList<>();
        for (int i=0; i<pets.size(); i++) {
            Pet pet = pets.get(i);
            // A bill without an id is new, so every pet starts selected. An existing bill
            // preselects only pets whose id appears in servicedPets; ids are compared with equals,
            // so serviced pet ids must be non-null.
            if (bill.getId() != null) {  // existing bill
                isSelected[i] = false;
                for (Pet s : servicedPets) {
                    if (s.getId().equals(pet.getId())) {
                        isSelected[i] = true;
                        break;
                    }
                }
            } else {
                isSelected[i] = true;
            }
            List<String> row = new ArrayList<>();
            row.add(pet.getName());
            row.add(pet.getBreed());
            data.add(row);
        }
        // Column weights for name and breed, in the same order as the header and each row.
        float[] weight = {1f, 0.8f};
        String[] header = new String[] {c.getString(R.string.name), c.getString(R.string.breed)};
        ContactSelectDialog dialog = ContactSelectDialog.newInstance(
                data, header, weight, R.string.pet, isSelected, listener);
        dialog.show(((BaseActivity)c).getSupportFragmentManager(), "test");
    }

    public static String joinPetNames(List<Pet> pets) {
        StringBuffer sb = new StringBuffer();
        for (Pet s : pets) {
            // The separator goes before every name except the first, e.g. Rex and Bo give "Rex,
            // Bo", and an empty list gives an empty string. The check looks at the built text, so
            // a first pet with an empty name leaves the next name without a separator.
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(s.getName());
        }
        return sb.toString();
    }

    public static String joinPetNamesWithBreeds(List<Pet> pets) {
        StringBuffer sb = new StringBuffer();
        for (Pet pet : pets) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(pet.getName());
            // The breed is appended in square brackets only when non-empty, e.g. Rex with breed
            // Pug and Bo without a breed give "Rex[Pug], Bo".
            if (!StringUtil.isEmpty(pet.getBreed())) {
                // breed not empty
                sb.append(String.format("[%s]", pet.getBreed()));
            }
        }
        return sb.toString();
    }

    public static List<Pet> loadPetsForBill(Booking bill) {
        List<Pet> pets = new ArrayList<>();
        // Outside the TapGroom flavor, an empty list is returned without querying
        // ServicedPetManager.
        if (!AppFlavor.isTapGroom()) {
            return pets;
        }
        List<BookingPet> servicedPets =
                ServicedPetManager.findByBookingId(bill.getId());
        for (BookingPet serviced : servicedPets) {
            pets.add(serviced.getPet());
        }
        return pets;
    }

    public static void savePetsForBill(List<Pet> pets, Booking bill, boolean isDeleteExisting) {
        // With isDeleteExisting false, existing links are kept and one new BookingPet is inserted
        // per pet in the list.
        if (isDeleteExisting) {
            ServicedPetManager.deleteByBooking(bill);
        }
        for (Pet pet : pets) {
            BookingPet s = new BookingPet();
            s.setBooking(bill);
            s.setPet(pet);
            ServicedPetManager.insert(s);
        }
    }
}
