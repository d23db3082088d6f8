package app.garnera.ui.features.bookings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.garnera.ui.designsystem.GarneraColors
import kotlinx.datetime.LocalDate

// Draws the month header, the weekday row and the day cells, and handles a tap on a day.
@Composable
private fun CalendarGrid(year: Int, month: Int, selectedDay: Int, onSelectDay: (Int, Int, Int) -> Unit) {
    // A year of 0 draws nothing; the check runs before LocalDate is built from it.
    if (year == 0) return
    // LocalDate throws if month is outside 1..12, so the else branch below is never reached.
    val firstDay = LocalDate(year, month, 1)
    // Leap rule: 2000 and 2024 give 29, 1900 gives 28.
    val daysInMonth = when(month) { 1,3,5,7,8,10,12 -> 31; 4,6,9,11 -> 30; 2 -> if(year % 4==0 && (year%100!=0 || year%400==0)) 29 else 28; else -> 30 }
    // Monday has ordinal 0 and Sunday 6, matching the Lu..Di header; a month starting on Wednesday
    // gets 2 blank cells.
    val startOffset = firstDay.dayOfWeek.ordinal

    Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Text("${firstDay.month.name.lowercase().replaceFirstChar { it.uppercaseChar() }} $year", color = GarneraColors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
            listOf("Lu", "Ma", "Me", "Je", "Ve", "Sa", "Di").forEach { day -> Text(day, color = GarneraColors.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Medium) }
        }

        var dayCounter = 1
        // Ceiling division: 31 days with offset 6 gives 43 / 7 = 6 rows, and 28 days with offset 0
        // gives 4 rows.
        val rows = (daysInMonth + startOffset + 6) / 7

        for (i in 0 until rows) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.Top) {
                for (j in 0 until 7) {
                    if (i * 7 + j >= startOffset && dayCounter <= daysInMonth) {
                        // The click lambda needs its own copy because it would otherwise read
                        // dayCounter after the loop has finished.
                        val currentDay = dayCounter
                        // Only the day number is compared, so that day is highlighted in whichever
                        // month is shown.
                        val isSelected = currentDay == selectedDay

                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(18.dp))
                                .background(if (isSelected) GarneraColors.primary else GarneraColors.background)
                                .clickable { onSelectDay(year, month, currentDay) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = currentDay.toString(),
                                color = GarneraColors.textPrimary,
                                fontSize = 13.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                        dayCounter++
                    } else {
                        // Blank cells keep the same size so SpaceAround lines the days up under
                        // their weekday.
                        Box(modifier = Modifier.size(36.dp))
                    }
                }
            }
        }
    }
}

/*
 * Notes on BookingFlowScreen.kt
 * 1) CalendarGrid is the month picker. The caller gives the selected year, month and day, and
 *    the composable computes how many days the month has and which weekday the 1st falls on.
 * 2) For February the leap year rule is applied: divisible by 4 and not by 100 unless also by
 *    400.
 * 3) startOffset leaves empty boxes before the first day so the 1st lands under the right
 *    weekday column. The Lu/Ma/Me day header row uses GarneraColors.textSecondary.
 * 4) Each day is a 36 dp circle. Clicking calls onSelectDay with the full date, so the caller
 *    knows which year, month and day was chosen, not only the day number.
 * 5) The selected day is highlighted with the primary color, and an empty Box fills the blank
 *    cells so every row keeps the same 36 dp height and the grid stays aligned.
 */
