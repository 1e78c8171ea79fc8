/*
 * Room access contract for stored report rows, selected by their level.
 */
package app.report2;

import java.util.List;

public interface ReportDao {

    void insert(ReportData data);

    void delete(ReportData data);

    int countByLevel(int level);

    List<ReportData> getByLevel(int level);
}
