/*
 * Holds shared, stateless Comparator constants that order the app's entities in lists. Most string
 * keys are trimmed and lowercased, and many first pass through CharacterParser.getSelling, so the
 * ordering ignores case and outer spaces. Several comparators chain keys and fall to the next key
 * only on a tie. Return values such as 5, 4, -3 or -5 only signal direction, because the
 * Comparator contract uses just the sign. tipListcomparator also reads the static
 * ChatActivity.tipLsitTypeMaps, so its order depends on what that map holds when the sort runs.
 */
package com.zallania.jalsatec.utils;

import android.annotation.SuppressLint;

import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.CharacterParser;
import com.zallania.android.mobile_emergency.app.entity.EmergencyContacts;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.Student;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.checkin.entity.CheckInOptionEntity;
import com.zallania.jalsatec.entity.FastAlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.SafetyChannelsEntity;
import com.zallania.jalsatec.entity.SafetyNewsEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;

import java.util.Comparator;

public class SortUtils {

    /**
     * Orders alerts by ascending getOrder value, then puts alerts with a non-empty getRevGroups
     * list ahead of those without, then sorts by alert type. Example: orders 2 and 5 give 2 - 5 =
     * -3, so -1 is returned and the first alert comes first.
     */
    public static final Comparator<FastAlertEntity> fastAlertEntityComparator = new Comparator<FastAlertEntity>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(FastAlertEntity e1, FastAlertEntity e2) {
            int result;
            int i1 = 0;
            int i2 = 0;
            result = e1.getOrder() - e2.getOrder();
            if (result != 0) {
                return result > 0 ? 5 : -1;
            }

            // i2 - i1 is positive only when e2 has groups and e1 has none, which returns 4 and
            // moves e1 behind e2; getRevGroups must not return null.
            i1 = e1.getRevGroups().size() > 0 ? 1 : 0;
            i2 = e2.getRevGroups().size() > 0 ? 1 : 0;
            result = i2 - i1;
            if (result != 0) {
                return result > 0 ? 4 : -2;
            }

            String str1 = e1.getAlertType();
            String str2 = e2.getAlertType();
            // The last key is the getSelling form of each alert type, trimmed and lowercased;
            // neither type is null-guarded here.
            result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
            if (result != 0) {
                return result > 0 ? 3 : -3;
            }
            return 0;
        }
    };

    /**
     * Compares alert types directly, without getSelling, ignoring case and surrounding whitespace;
     * both types must be non-null because trim is called on them.
     */
    public static final Comparator<FastAlertEntity> fastAlertTypeComparator = new Comparator<FastAlertEntity>() {

        @Override
        public int compare(FastAlertEntity e1, FastAlertEntity e2) {
            int result;
            String str1 = e1.getAlertType();
            String str2 = e2.getAlertType();
            result = str1.trim().toLowerCase().compareTo(str2.trim().toLowerCase());
            if (result != 0) {
                return result > 0 ? 2 : -1;
            }
            return 0;
        }
    };

    public static final Comparator<TipTypeEntity> tipTypeNameComparator = new Comparator<TipTypeEntity>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(TipTypeEntity e1, TipTypeEntity e2) {
            int result;
            String str1 = e1.getTipName();
            String str2 = e2.getTipName();

            // Prefixing "" turns a null tip name into the text "null", so such a tip sorts under
            // that word instead of failing before getSelling is reached.
            result = CharacterParser.getSelling("" + str1).trim().toLowerCase().compareTo(CharacterParser.getSelling("" + str2).trim().toLowerCase());
            if (result != 0) {
                return result > 0 ? 1 : -1;
            }

            return 0;
        }

    };

    /**
     * Sorts groups by notice group name, ignoring case and without getSelling; a null name becomes
     * "null" through the string concatenation.
     */
    public static final Comparator<GroupEntity> groupNameSort = new Comparator<GroupEntity>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(GroupEntity o1, GroupEntity o2) {
            String str1 = o1.getNoticeGroupName();
            String str2 = o2.getNoticeGroupName();
            int result = ("" + str1).trim().toLowerCase().compareTo(("" + str2).trim().toLowerCase());

            if (result != 0) {
                if (result > 0) {
                    return 1;
                } else {
                    return -2;
                }
            } else {
                return 0;
            }

        }
    };

    /**
     * Ascending by option order, using explicit comparisons so no subtraction can overflow; the
     * result is only 1, -1 or 0.
     */
    public static final Comparator<CheckInOptionEntity> checkInOptionComparator = new Comparator<CheckInOptionEntity>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(CheckInOptionEntity o1, CheckInOptionEntity o2) {
            if (o1.getOptionOrder() > o2.getOptionOrder()) {
                return 1;
            } else if (o1.getOptionOrder() < o2.getOptionOrder()) {
                return -1;
            } else {
                return 0;
            }

        }
    };

    /**
     * Puts prioritised tips first, then sorts by name. A tip counts as prioritised when its bully
     * type is 1 or when ChatActivity.tipLsitTypeMaps maps its lowercased, trimmed name to "1".
     */
    public static final Comparator<TipTypeEntity> tipListcomparator = new Comparator<TipTypeEntity>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(TipTypeEntity lhs, TipTypeEntity rhs) {
            instantiation:
            {
                String l_chatUniqueId;
                // A null tip name or map throws here and is caught, leaving "" so the map gives no
                // priority; a name absent from the map yields null, which the checks below also
                // treat as no priority.
                try {
                    l_chatUniqueId = ChatActivity.tipLsitTypeMaps.get(lhs.getTipName().toLowerCase().trim());
                } catch (Exception e) {
                    l_chatUniqueId = "";
                }
                String r_chatUniqueId;
                try {
                    r_chatUniqueId = ChatActivity.tipLsitTypeMaps.get(rhs.getTipName().toLowerCase().trim());
                } catch (Exception e) {
                    r_chatUniqueId = "";
                }

                int result = 0;
                int v = 0;

                int v1 = lhs.getBullyType() == 1 ? 1 : 0;
                v = rhs.getBullyType() == 1 ? 1 : 0;

                if (l_chatUniqueId != null && l_chatUniqueId.equals("1")) {
                    v1 = 1;
                }

                if (r_chatUniqueId != null && r_chatUniqueId.equals("1")) {
                    v = 1;
                }

                // v - v1 is 1 when only rhs is prioritised, so 2 is returned and lhs sorts after
                // it; -1 returns -4 and keeps lhs in front.
                result = v - v1;

                if (result != 0) {
                    return result > 0 ? 2 : -4;
                } else {
                    String o1;
                    String o2;

                    o1 = lhs.getTipName();
                    o2 = rhs.getTipName();
                    // Ties on priority fall back to the getSelling form of the names, with the ""
                    // prefix turning a null name into "null" as in tipTypeNameComparator.
                    result = CharacterParser.getSelling("" + o1).trim().toLowerCase().compareTo(CharacterParser.getSelling("" + o2).trim().toLowerCase());

                    if (result != 0) {
                        return result > 0 ? 1 : -5;
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Oldest news first by push timestamp, which must be a decimal string that Long.parseLong
     * accepts; any other value, or null, throws NumberFormatException out of the sort.
     */
    public static final Comparator<SafetyNewsEntity> safetyNewsComparator = new Comparator<SafetyNewsEntity>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(SafetyNewsEntity o1, SafetyNewsEntity o2) {

            long result = Long.parseLong(o1.getPush_timestamp()) - Long.parseLong(o2.getPush_timestamp());
            if (result != 0) {
                return result > 0 ? 1 : -5;
            }

            return 0;
        }

    };

    /**
     * Ascending doubles by the sign of o1 - o2; both arguments are unboxed, so neither may be
     * null.
     */
    public static final Comparator<Double> doubleComparator = new Comparator<Double>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Double o1, Double o2) {

            double result = o1 - o2;
            if (result != 0) {
                return result > 0 ? 1 : -5;
            }

            return 0;
        }

    };

    /**
     * Members by the getSelling form of their name, ignoring case and outer spaces; names are not
     * null-guarded.
     */
    public static final Comparator<Member> memberNameComparator = new Comparator<Member>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Member o1, Member o2) {
            String str1 = o1.getName();
            String str2 = o2.getName();
            int result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
            if (result != 0) {
                if (result > 0) {
                    return 1;
                } else {
                    return -5;
                }
            } else {
                return 0;
            }

        }
    };

    /**
     * Joins first and last name with no separator, so first "Ann" and last "Lee" sort under
     * "AnnLee"; a null part is concatenated as "null".
     */
    public static final Comparator<TreeNode> rosterFirstNameComparator = new Comparator<TreeNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(TreeNode o1, TreeNode o2) {
            String str1 = o1.getFirstName() + o1.getLastName();
            String str2 = o2.getFirstName() + o2.getLastName();
            int result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
            if (result != 0) {
                if (result > 0) {
                    return 1;
                } else {
                    return -5;
                }
            } else {
                return 0;
            }

        }
    };

    /**
     * Same as rosterFirstNameComparator with the parts reversed, so "Ann" and "Lee" sort under
     * "LeeAnn".
     */
    public static final Comparator<TreeNode> rosterLastNameComparator = new Comparator<TreeNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(TreeNode o1, TreeNode o2) {
            String str1 = o1.getLastName() + o1.getFirstName();
            String str2 = o2.getLastName() + o2.getFirstName();
            int result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
            if (result != 0) {
                if (result > 0) {
                    return 1;
                } else {
                    return -5;
                }
            } else {
                return 0;
            }

        }
    };

    /**
     * Directories come first, then each group is sorted by name: i2 - i1 is 1 when only o2 is a
     * directory, which returns 5 so o1 moves after it.
     */
    public static final Comparator<TreeNode> contactLastNameComparator = new Comparator<TreeNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(TreeNode o1, TreeNode o2) {
            int result;

            int i1 = o1.getIsDirectory() ? 1 : 0;
            int i2 = o2.getIsDirectory() ? 1 : 0;
            result = i2 - i1;
            if (result != 0) {
                return result > 0 ? 5 : -1;
            }


            // Because the first step already separated directories from people, both keys here are
            // of the same kind: titles for directories, last name plus first name for people.
            String str1 = o1.getIsDirectory() ? o1.getTitle() : o1.getLastName() + o1.getFirstName();
            String str2 = o2.getIsDirectory() ? o2.getTitle() : o2.getLastName() + o2.getFirstName();
            result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());

            if (result != 0) {
                return result > 0 ? 4 : -2;
            } else {
                return 0;
            }
        }
    };

    /**
     * Like contactLastNameComparator, but people are keyed by first name plus last name, with a
     * further tie-break on last name alone.
     */
    public static final Comparator<TreeNode> contactFirstNameComparator = new Comparator<TreeNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(TreeNode o1, TreeNode o2) {
            int result;

            int i1 = o1.getIsDirectory() ? 1 : 0;
            int i2 = o2.getIsDirectory() ? 1 : 0;
            result = i2 - i1;
            if (result != 0) {
                return result > 0 ? 5 : -1;
            }

            String str1 = o1.getIsDirectory() ? o1.getTitle() : o1.getFirstName() + o1.getLastName();
            String str2 = o2.getIsDirectory() ? o2.getTitle() : o2.getFirstName() + o2.getLastName();
            result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
            if (result != 0) {
                return result > 0 ? 4 : -2;
            } else {

                // Names joined without a separator can tie even when they are split differently,
                // so the last name alone decides then; for two directories this repeats the title
                // check and ends at 0.
                str1 = o1.getIsDirectory() ? o1.getTitle() : o1.getLastName();
                str2 = o2.getIsDirectory() ? o2.getTitle() : o2.getLastName();
                result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
                if (result != 0) {
                    return result > 0 ? 3 : -3;
                }

            }
            return 0;
        }
    };

    /**
     * Tree nodes by the getSelling form of their title only.
     */
    public static final Comparator<TreeNode> nodeComparator = new Comparator<TreeNode>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(TreeNode o1, TreeNode o2) {
            String str1 = o1.getTitle();
            String str2 = o2.getTitle();
            int result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
            if (result != 0) {
                if (result > 0) {
                    return 1;
                } else {
                    return -5;
                }
            } else {
                return 0;
            }

        }
    };

    /**
     * Emergency contacts by last name, then by first name when last names tie; both keys go
     * through getSelling and are trimmed and lowercased.
     */
    public static final Comparator<EmergencyContacts> emergencyContactLastNameComparator = new Comparator<EmergencyContacts>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(EmergencyContacts o1, EmergencyContacts o2) {
            String str1 = o1.getLastname();
            String str2 = o2.getLastname();
            int result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());

            if (result != 0) {
                return result > 0 ? 2 : -1;
            } else {
                // Reached only when the last names compare equal.
                str1 = o1.getFirstname();
                str2 = o2.getFirstname();
                result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
                if (result != 0) {
                    return result > 0 ? 1 : -2;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Mirror of the last-name comparator: the first name decides and the last name breaks ties.
     */
    public static final Comparator<EmergencyContacts> emergencyContactFirstNameComparator = new Comparator<EmergencyContacts>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(EmergencyContacts o1, EmergencyContacts o2) {
            String str1 = o1.getFirstname();
            String str2 = o2.getFirstname();
            int result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());

            if (result != 0) {
                return result > 0 ? 2 : -1;
            } else {
                str1 = o1.getLastname();
                str2 = o2.getLastname();
                result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
                if (result != 0) {
                    return result > 0 ? 1 : -2;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Students by last name, then by first name when last names tie.
     */
    public static final Comparator<Student> studentLastNameComparator = new Comparator<Student>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Student o1, Student o2) {
            String str1 = o1.getLastName();
            String str2 = o2.getLastName();
            int result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());

            if (result != 0) {
                return result > 0 ? 2 : -1;
            } else {
                str1 = o1.getFirstName();
                str2 = o2.getFirstName();
                result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
                if (result != 0) {
                    return result > 0 ? 1 : -2;
                } else {
                    return 0;
                }
            }

        }
    };

    /**
     * Students by first name, then by last name when first names tie.
     */
    public static final Comparator<Student> studentFirstNameComparator = new Comparator<Student>() {
        @SuppressLint("DefaultLocale")
        @Override
        public int compare(Student o1, Student o2) {
            String str1 = o1.getFirstName();
            String str2 = o2.getFirstName();
            int result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());

            if (result != 0) {
                return result > 0 ? 2 : -1;
            } else {
                str1 = o1.getLastName();
                str2 = o2.getLastName();
                result = CharacterParser.getSelling(str1).trim().toLowerCase().compareTo(CharacterParser.getSelling(str2).trim().toLowerCase());
                if (result != 0) {
                    return result > 0 ? 1 : -2;
                } else {
                    return 0;
                }
            }
        }
    };

    /**
     * Channels by ascending update time. An update time that is null or not a decimal number
     * parses as 0 through the empty catch blocks, so such channels sort before any channel with a
     * positive time.
     */
    public static final Comparator<SafetyChannelsEntity> channelComparator = new Comparator<SafetyChannelsEntity>() {

        @SuppressLint("DefaultLocale")
        @Override
        public int compare(SafetyChannelsEntity o1, SafetyChannelsEntity o2) {

            long result = 0;
            try {
                result = Long.parseLong(o1.getUpdateTime());
            } catch (Exception e) {
            }
            long result2 = 0;
            try {
                result2 = Long.parseLong(o2.getUpdateTime());
            } catch (Exception e) {
            }

            // result is reused to hold the difference; only its sign picks 1 or -5.
            result = result - result2;
            if (result != 0) {
                return result > 0 ? 1 : -5;
            }

            return 0;
        }

    };
}
